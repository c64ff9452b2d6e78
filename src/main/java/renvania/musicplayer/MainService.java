/*
 * Runs background music playback and hands its own instance to clients in the same process through
 * LocalBinder, keeping the players, queue, library lists and a large set of playback and UI
 * settings in package-private fields. Broadcast receivers and a volume observer react to headset,
 * bluetooth, noisy-audio and volume changes after a one second delay. When they pause playback
 * they set pausedBy flags, and the matching resume settings later require those flags before
 * calling resumePlayback. resumePlayback restarts currentSongId at the lastPosition that
 * pausePlayback recorded. Volume fades run as tasks that sleep between steps and post each volume
 * change to a Handler on the caller's thread.
 */
package renvania.musicplayer;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.database.ContentObserver;
import android.graphics.Bitmap;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;
import android.os.Binder;
import android.os.CountDownTimer;
import android.os.Handler;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;
import app.model.Playlist2;
import power.amp.musicplayer.pi.audioplayer.R;
import app.task.AnimatedRatioTask;
import app.task.ArtistImageFetcher;
import app.task.FileTask;
import app.task.MediaScanTask;
import app.task.ScaledTask;
import app.task.SizedTask;
import app.task.ToggleTask;
import app.ui.MediaUtils;
import java.io.File;
import java.util.ArrayList;
import java.util.Locale;
import java.util.Timer;
import java.util.TimerTask;
import android.content.ContentUris;
import android.os.PowerManager;
import app.model.Album2;
import java.util.Collections;
import java.util.Comparator;
import android.media.MediaMetadataRetriever;
import app.model.Album;
import app.model.PlaylistListener;
import app.model.Song;
import android.app.PendingIntent;
import android.appwidget.AppWidgetManager;
import android.database.Cursor;
import android.provider.MediaStore;
import android.widget.RemoteViews;
import android.view.View;
import java.util.concurrent.TimeUnit;
import app.model.TimeSpan;
import app.model.IntSeries;
import app.model.TimeCounter;
import android.media.audiofx.AudioEffect;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import androidx.core.os.ConfigurationCompat;
import app.task.QueueCopyTask;
import app.task.LibraryLoader;
import android.media.AudioAttributes;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothHeadset;
import android.content.IntentFilter;
import android.provider.Settings;
import android.os.Environment;
import app.ui.MusicFileStore;
import android.graphics.BitmapFactory;
import app.task.PlaylistBackupTask;
import java.util.Random;

/**
 * The service itself is the listener type for player errors, seek completion, track completion and
 * audio focus changes, so all the state those callbacks touch lives in this object's fields.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
		MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

	/**
	 * Returns the enclosing service so clients bound in the same process call its methods
	 * directly; getService is package-private, so only classes in this package can reach it.
	 */
	public class LocalBinder extends Binder {
		MainService getService() {
			return MainService.this;
		}
	}

	NotificationManager notificationManager;
	SizedTask fadeInTask;
	int[] bandFrequencies;
	Notification.Builder notificationBuilder;
	/**
	 * Holds the task most recently started by fadeInVolume; each call replaces the reference with
	 * a new task.
	 */
	SizedTask crossfadeInTask;
	ArtistImageFetcher artistImageFetcher;
	short[] bandLevelRange;
	NotificationChannel notificationChannel;
	/**
	 * Holds the task most recently started by fadeOutVolume; each call replaces the reference.
	 */
	ScaledTask crossfadeOutTask;
	int[] bandLevels;
	Notification notification;
	ScaledTask fadeOutTask;
	int[][] eqPresets;
	MediaSession mediaSession;
	int[] customBandLevels;
	MediaMetadata metadata;
	BassBoost bassBoost;
	PlaybackState playbackState;
	BassBoost bassBoostBackup;
	MediaMetadata.Builder metadataBuilder;
	PlaybackState.Builder playbackStateBuilder;
	Virtualizer virtualizer;
	Virtualizer secondVirtualizer;
	AudioFocusRequest audioFocusRequest;
	ArrayList nowPlayingList;
	ArrayList queue;
	ArrayList trackIdsToEdit;
	Toast toast;
	int audioSessionId;
	ArrayList presetList;
	/**
	 * Position in milliseconds captured by pausePlayback just before pausing, and used by
	 * resumePlayback as the start position.
	 */
	long lastPosition;
	String currentLyrics;
	SharedPreferences settings;
	SharedPreferences playbackPreferences;
	SharedPreferences.Editor settingsEditor;
	SharedPreferences.Editor preferencesEditor;
	/**
	 * The player that seekToPercent seeks.
	 */
	MediaPlayer mediaPlayer2;
	/**
	 * The player that pausePlayback reads the position from and pauses.
	 */
	MediaPlayer currentPlayer;
	ArrayList ignoredFolders;
	ArrayList artists;
	ArrayList loadedPlaylists;
	ArrayList playlists;
	ArrayList folders;
	ArrayList mostPlayed;
	ArrayList recentlyAdded;
	ArrayList customPresets;
	Equalizer equalizer;
	PreferencesService preferences;
	Equalizer equalizerAux;
	CountDownTimer sleepTimer;
	boolean equalizerEnabled;
	Intent preferencesIntent;
	Timer progressTimer;
	AudioManager audioManager;
	Handler handler;
	String[] presetNames;
	PhoneStateListener phoneStateListener;
	TimerTask progressTask;
	TelephonyManager telephonyManager;
	boolean isQueueSelected = false;
	int currentIndex = 0;
	int historyIndex = 0;
	boolean shuffleEnabled = false;
	boolean stopAfterCurrent = false;
	long sleepTimerEndTime = 0L;
	/**
	 * Current fade-out level, rewritten on every step; the next fade-out starts from it, and 0
	 * means it is already silent.
	 */
	int fadeOutVolume = 0;
	/**
	 * Start level for the next fade-in; a finished fade-in leaves it at maxVolume.
	 */
	int fadeInVolume = 0;
	boolean playing = false;
	int fadeInDuration = 2000;
	int fadeOutDuration = 1500;
	int fadeInOutDuration = 2000;
	boolean fadeInOnResume = true;
	boolean fadeOutOnPause = true;
	boolean fadeInOut = true;
	boolean gaplessPlayback = false;
	boolean fadeOnSkip = true;
	/**
	 * Minus one means no current song; the getters look the song up by this id and fall back to a
	 * default when the lookup throws.
	 */
	long currentSongId = -1L;
	String appName = "PowerAudioPlus";
	Uri songUri = null;
	int errorCount = 0;
	boolean skipOnError = false;
	int sleepTimerMode = 0;
	boolean sleepTimerEnabled = false;
	int sleepTimerMinutes = 15;
	boolean pauseAtSongEnd = false;
	boolean keepScreenOn = false;
	boolean lockScreenEnabled = false;
	boolean hideStatusBar = false;
	boolean darkMode = false;
	boolean blurBackground = false;
	boolean showGenresCategoryOnHomeWindow = true;
	boolean showSongInfo = true;
	boolean showSeekBar = true;
	boolean showVisualizer = true;
	boolean minDurationFilterEnabled = false;
	int minDurationSeconds = 30;
	boolean ignoreRecordings = false;
	boolean scanOnStartup = true;
	boolean hideUnknownArtist = false;
	boolean hideUnknownAlbum = false;
	boolean showFolders = true;
	boolean showGenres = true;
	boolean showPlaylists = true;
	boolean showArtists = true;
	boolean showComposers = false;
	boolean showYears = false;
	String includedFolders = "";
	/**
	 * Time of the last volume change the observer acted on, used to drop changes that arrive
	 * within 100 ms.
	 */
	long lastCallTime = 0L;
	long lastVolumeChangeTime = 0L;
	/**
	 * Set by the receivers when they pause playback; the matching resume-on-restore setting acts
	 * only while its flag is true.
	 */
	boolean pausedByCall = false;
	boolean pausedByZeroVolume = false;
	boolean pausedByHeadset = false;
	boolean pausedByBluetooth = false;
	boolean pauseOnCall = true;
	boolean resumeAfterCall = true;
	boolean pauseOnFocusLoss = true;
	boolean pauseOnZeroVolume = false;
	boolean resumeOnVolumeUp = false;
	boolean resumeOnFocusGain = false;
	boolean playOnHeadsetPlug = false;
	boolean resumeOnHeadsetPlug = false;
	boolean pauseOnHeadsetUnplug = true;
	boolean playOnBluetoothConnect = false;
	boolean resumeOnBluetoothConnect = false;
	boolean pauseOnBluetoothDisconnect = true;
	boolean playOnStartup = false;
	boolean pauseOnNoisy = false;
	int lyricsTextSize = 1;
	boolean autoDownloadLyrics = false;
	String lyricsSource = "online";
	String lyricsType = "synced";
	String artistImageSource = "artist";
	String albumArtSource = "artist";
	String artistImageSize = "1200";
	int artistImageCacheLimit = 10;
	boolean downloadOnWifiOnly = false;
	boolean saveArtistImages = true;
	boolean useEmbeddedArt = false;
	String tagReader = "j_audio_tagger";
	String tagWriter = "j_audio_tagger";
	boolean readAlbumArtFromFiles = false;
	boolean preferFolderArt = false;
	boolean downloadAlbumArt = false;
	String albumArtSize = "1200";
	boolean showLockScreenLyrics = false;
	boolean showNotificationArt = true;
	boolean showNotificationControls = true;
	boolean coloredNotification = false;
	boolean showNotificationPrevious = true;
	boolean showNotificationNext = true;
	boolean showNotificationClose = true;
	boolean showNotificationFavorite = true;
	boolean showLockScreenControls = true;
	boolean showMediaSessionArt = true;
	boolean showWidgetArt = true;
	int notificationStyle = 1;
	boolean showSongsTab = true;
	boolean showAlbumsTab = true;
	boolean showArtistsTab = true;
	boolean showGenresTab = true;
	boolean showFoldersTab = true;
	boolean showPlaylistsTab = true;
	boolean showNotifications = true;
	boolean showComposersTab = true;
	boolean showYearsTab = true;
	boolean showMostPlayedTab = true;
	boolean showRecentlyAddedTab = true;
	boolean showFavoritesTab = true;
	String swipeUpAction = "lyrics";
	String swipeDownAction = "back";
	String swipeHorizontalAction = "prev_next";
	String controlsPosition = "below_album_art";
	boolean showPlayerTitle = true;
	boolean showPlayerArtist = true;
	boolean showFileInfo = false;
	boolean showPlayerTime = true;
	boolean showPlayerProgress = true;
	boolean showPrevButton = true;
	boolean showNextButton = true;
	boolean showRewindButton = true;
	boolean showForwardButton = true;
	boolean showShuffleButton = true;
	boolean showRepeatButton = true;
	boolean showQueueButton = true;
	boolean showFavoriteButton = true;
	boolean showEqualizerButton = true;
	boolean showSleepTimerButton = true;
	boolean showLyricsButton = true;
	boolean showPlaylistButton = true;
	boolean showShareButton = true;
	boolean showMoreButton = true;
	int seekSeconds = 10;
	int playerTheme = 1;
	boolean showVolumeControl = true;
	boolean showSpeedControl = false;
	boolean showComposersCategoryOnHomeWindow = true;
	boolean restoreQueue = true;
	int numberOfBands = 0;
	int numberOfPresets = 0;
	short bassBoostStrength = 0;
	short virtualizerStrength = 0;
	int playbackSpeed = 100;
	int playbackPitch = 100;
	int loudnessGain = 30;
	boolean bassBoostEnabled = false;
	boolean virtualizerEnabled = false;
	long lastPlayedSongId = -1L;
	String appFolderPath = "";
	String playlistsFolderPath = "";
	String lyricsFolderPath = "";
	String backupFolderPath = "";
	String albumArtCachePath = "";
	String artistImageCachePath = "";
	String equalizerFolderPath = "";
	String themeFolderPath = "";
	String logsFolderPath = "";
	String settingsFilePath = "";
	String queueFilePath = "";
	String historyFilePath = "";
	String favoritesFilePath = "";
	String statsFilePath = "";
	String tempFolderPath = "";
	String downloadsFolderPath = "";
	String songsSortOrder = "name";
	String albumsSortOrder = "name";
	String artistsSortOrder = "name";
	String genresSortOrder = "name";
	String playlistsSortOrder = "default";
	String foldersSortOrder = "name";
	String queueSortOrder = "default";
	String albumSongsSortOrder = "name";
	String artistSongsSortOrder = "name";
	String artistAlbumsSortOrder = "name";
	String genreSongsSortOrder = "name";
	String genreAlbumsSortOrder = "name";
	String folderSongsSortOrder = "name";
	String playlistSongsSortOrder = "name";
	String composersSortOrder = "name";
	String composerSongsSortOrder = "name";
	String favoritesSortOrder = "name";
	String recentSortOrder = "name";
	String yearsSortOrder = "year";
	String yearSongsSortOrder = "name";
	String searchSortOrder = "name";
	String mostPlayedSortOrder = "name";
	String recentlyAddedSortOrder = "name";
	String historySortOrder = "name";
	String albumArtistsSortOrder = "name";
	String albumArtistSongsSortOrder = "name";
	String widgetSortOrder = "name";
	int songsColumns = 2;
	int albumsColumns = 2;
	int artistsColumns = 2;
	int genresColumns = 2;
	int playlistsColumns = 2;
	int foldersColumns = 2;
	int composersColumns = 2;
	int yearsColumns = 2;
	int albumArtistsColumns = 2;
	int favoritesColumns = 2;
	int recentColumns = 2;
	int mostPlayedColumns = 2;
	int recentlyAddedColumns = 2;
	int historyColumns = 2;
	int searchColumns = 2;
	int queueColumns = 2;
	int songsLandscapeColumns = 5;
	int albumsLandscapeColumns = 5;
	int artistsLandscapeColumns = 5;
	int genresLandscapeColumns = 5;
	int playlistsLandscapeColumns = 5;
	int foldersLandscapeColumns = 5;
	int composersLandscapeColumns = 5;
	int songsViewType = 2;
	int albumsViewType = 2;
	int genresViewType = 2;
	int playlistsViewType = 2;
	int composersViewType = 2;
	int yearsViewType = 2;
	int albumArtistsViewType = 2;
	/**
	 * Set only after preferencesConnection has stored a PreferencesService instance; cleared when
	 * that service disconnects.
	 */
	boolean preferencesBound = false;
	boolean hasAudioFocus = false;
	Bitmap albumArt = null;

	// Pauses playback a second after the broadcast arrives, if enabled.
	private final BroadcastReceiver becomingNoisyReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// The handler is bound to the looper of the thread that delivers the broadcast,
				// and the one second delay lets the route change settle before the check.
				new Handler().postDelayed(new Runnable() {
					@Override
					public void run() {
						MainService service = MainService.this;
						// Settings and play state are checked again when the delayed task runs, so
						// a pause by the user or a changed setting within that second cancels the
						// action.
						if (service.pausePlaybackOnAudioNoisy && service.isPlaying()) {
							MainService.this.pausePlayback();
						}
					}
				}, 1000L);
			} catch (Exception e) {
			}
		}
	};

	// Pauses on headset unplug and plays or resumes on plug, depending on settings.
	private final BroadcastReceiver headsetReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				if (intent.getAction().equals("android.intent.action.HEADSET_PLUG")) {
					// The sticky plug broadcast that is replayed on registration only reports the
					// current state, so it is skipped rather than treated as a new plug or unplug.
					if (isInitialStickyBroadcast()) {
						return;
					}
					// 0 means unplugged and 1 means plugged; a missing extra gives -1, and neither
					// branch runs.
					int state = intent.getIntExtra("state", -1);
					if (state == 0) {
						MainService service = MainService.this;
						if (service.pausePlaybackOnHeadphoneOut && service.isPlaying()) {
							MainService.this.pausePlayback();
							// The flag is set after pausing so that resumePlaybackOnHeadphoneIn can later
							// tell that this pause came from an unplug.
							MainService.this.pausedByHeadset = true;
						}
					} else if (state == 1) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainService service = MainService.this;
								// startPlaybackOnHeadphoneIn takes precedence and resumes whatever the
								// reason for the pause; otherwise playback resumes only if the
								// unplug caused it.
								if (service.startPlaybackOnHeadphoneIn) {
									if (!service.isPlaying()) {
										MainService.this.resumePlayback();
									}
								} else if (service.resumePlaybackOnHeadphoneIn && service.pausedByHeadset && !service.isPlaying()) {
									MainService.this.resumePlayback();
								}
							}
						}, 1000L);
					}
				}
			} catch (Exception e) {
			}
		}
	};

	// Same as the headset receiver, for bluetooth headset connections.
	private final BroadcastReceiver bluetoothReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			try {
				// A null action throws here, and the catch below swallows it, so the broadcast is
				// ignored.
				if (intent.getAction()
						.equalsIgnoreCase("android.bluetooth.headset.profile.action.CONNECTION_STATE_CHANGED")) {
					// Uses the profile state constants, where 2 is connected and 0 is
					// disconnected; connecting and disconnecting states fall through and are
					// ignored.
					int state = intent.getIntExtra("android.bluetooth.profile.extra.STATE", -1);
					if (state == 2) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainService service = MainService.this;
								if (service.startPlaybackOnBluetoothIn) {
									if (!service.isPlaying()) {
										MainService.this.resumePlayback();
									}
								} else if (service.resumePlaybackOnBluetoothIn && service.pausedByBluetooth
										&& !service.isPlaying()) {
									MainService.this.resumePlayback();
								}
							}
						}, 1000L);
					} else if (state == 0) {
						MainService service = MainService.this;
						if (service.pausePlaybackOnBluetoothOut && service.isPlaying()) {
							MainService.this.pausePlayback();
							MainService.this.pausedByBluetooth = true;
						}
					}
				}
			} catch (Exception e) {
			}
		}
	};

	// Pauses when the music volume drops to zero and resumes when it is raised again.
	private final ContentObserver volumeObserver = new ContentObserver(new Handler()) {
		@Override
		public void onChange(boolean selfChange) {
			super.onChange(selfChange);
			try {
				long currentTimeMillis = System.currentTimeMillis();
				MainService service = MainService.this;
				// Debounces bursts of observer calls: for example, calls at 1000 ms and 1050 ms
				// handle only the first, and a call at 1100 ms runs again.
				if (currentTimeMillis - service.lastVolumeChangeTime >= 100L) {
					service.lastVolumeChangeTime = System.currentTimeMillis();
					// Reads the music stream (stream 3) volume from the audio system service to
					// choose between pausing and resuming.
					if (((AudioManager) MainService.this.getSystemService("audio")).getStreamVolume(3) == 0) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainService service = MainService.this;
								if (service.pauseWhenVolumeMuted && service.isPlaying()) {
									MainService.this.pausePlayback();
									MainService.this.pausedByZeroVolume = true;
								}
							}
						}, 1000L);
					} else {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainService service = MainService.this;
								// Requiring pausedByZeroVolume keeps a volume raise from starting
								// playback that the user paused.
								if (service.resumeWhenVolumeUnMuted && service.pausedByZeroVolume && !service.isPlaying()) {
									MainService.this.resumePlayback();
								}
							}
						}, 1000L);
					}
				}
			} catch (Exception e) {
			}
		}
	};
	private IBinder binder = new LocalBinder();
	/**
	 * The cast succeeds only for a binder that PreferencesService returns in the same process; any
	 * failure is swallowed and leaves preferencesBound false.
	 */
	ServiceConnection preferencesConnection = new ServiceConnection() {
		@Override
		public void onServiceConnected(ComponentName name, IBinder service) {
			try {
				PreferencesService.LocalBinder localBinder = (PreferencesService.LocalBinder) service;
				MainService.this.preferences = localBinder.getService();
				MainService.this.preferencesBound = true;
			} catch (Exception e) {
			}
		}

		@Override
		public void onServiceDisconnected(ComponentName name) {
			MainService.this.preferencesBound = false;
		}
	};

	/**
	 * Changes the process default locale and this context's resource configuration, so strings
	 * loaded afterwards through these resources use the new language.
	 */
	public static void setAppLocale(Context context, String languageCode) {
		Locale locale = new Locale(languageCode);
		Locale.setDefault(locale);
		Resources resources = context.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(locale);
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/**
	 * Rejects a duplicate name found by findPlaylist; otherwise it adds an empty playlist and
	 * saves. The path is plain concatenation, so folder "/lists/" and name "Road" give
	 * "/lists/Road". Toast duration 0 is the short length.
	 */
	public void createPlaylist(String playlistName) {
		try {
			if (findPlaylist(playlistName) != null) {
				showToast(getApplicationContext(), getResources().getString(R.string.playlist_exists), 0);
			} else {
				playlists.add(new Playlist2(playlistName, playlistsDir + playlistName, new ArrayList<>()));
				showToast(getApplicationContext(), getResources().getString(R.string.playlist_created), 0);
				saveLibrary();
				notifyListenersPrepared();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when there is no current song or the lookup or duration call throws.
	 */
	public long getSongDuration() {
		try {
			return findSongById(currentSongId).getDuration();
		} catch (Exception e) {
			return -1L;
		}
	}

	/**
	 * Returns the live list itself, so a caller's changes alter the service's queue.
	 */
	public ArrayList getQueue() {
		return queue;
	}

	public String getWidgetSortOrder() {
		return widgetSortOrder;
	}

	public boolean isFadeInOnResume() {
		return fadeInOnResume;
	}

	public boolean isShowShuffleButton() {
		return showShuffleButton;
	}

	/**
	 * The position is read before pause() so resume starts at the same point; the notification is
	 * refreshed even when nothing was playing.
	 */
	public void pausePlayback() {
		try {
			if (currentPlayer != null && isPlaying()) {
				playing = false;
				lastPosition = currentPlayer.getCurrentPosition();
				currentPlayer.pause();
			}
			showNotification(false);
		} catch (Exception e) {
		}
	}

	/**
	 * commit() writes the preferences synchronously on the calling thread; the getters supply
	 * empty strings or -1 when there is no current song.
	 */
	public void savePlaybackState() {
		try {
			preferencesEditor.putString("song_name", getCurrentTrackTitle());
			preferencesEditor.putString("artist_name", getArtistName());
			preferencesEditor.putString("album_name", getAlbumName());
			preferencesEditor.putLong("song_length", getTrackDuration());
			preferencesEditor.putBoolean("is_playing", isPlaying());
			preferencesEditor.commit();
		} catch (Exception e) {
		}
	}

	public void setFadeInOnResume(boolean b) {
		fadeInOnResume = b;
	}

	public void setShowNotifications(boolean b) {
		showNotifications = b;
	}

	public void setShowGenresTab(boolean b) {
		showGenresTab = b;
	}

	// Raises playerB from fadeInVolume to maxVolume in 50 ms steps over the given duration.
	public void fadeInVolume(int duration) {
		try {
			final Handler handler = new Handler();
			// The task gets this service, the duration, the start level fadeInVolume and the
			// target maxVolume; run sleeps between steps and posts each change to handler.
			crossfadeInTask = new SizedTask(this, duration, fadeInVolume, maxVolume) {
				@Override
				public void run() {
					int target = targetLevel;
					// The step size comes from the full target, not the remaining distance: with
					// target 100 and 2000 ms, each 50 ms step adds 2.5, which takes 40 steps from
					// 0 or 20 steps from 50.
					float volumeInterval = target * 50.0f / durationMs;
					float currentVolumeF = startLevel;
					// Already at the target: one final volume set is posted and the loop is
					// skipped.
					if (currentVolumeF == target) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								fadeInVolume = maxVolume;
								int fadedVolume = (int) (fadeInVolume * MediaUtils.toLogScale(10.0f));
								playerB.setVolume(getLeftVolumeLevel() * fadedVolume / 100.0f,
										fadedVolume * getRightVolumeLevel() / 100.0f);
							}
						});
						return;
					}
					// The loop stops when the task is cancelled or the target is reached; the
					// clamp makes the last posted step land exactly on the target.
					while (!cancelled && currentVolumeF < targetLevel) {
						currentVolumeF += volumeInterval;
						if (currentVolumeF > targetLevel) {
							currentVolumeF = targetLevel;
						}
						handler.post(new AnimatedRatioTask(currentVolumeF, false) {
							@Override
							public void run() {
								try {
									if (level > maxVolume) {
										level = maxVolume;
									}
									fadeInVolume = (int) level;
									// level*10/maxVolume maps the level onto 0 to 10 for
									// toLogScale; for example, level 50 with maxVolume 100 gives
									// 5.0.
									int fadedVolume = (int) (maxVolume * MediaUtils.toLogScale(level * 10.0f / maxVolume));
									playerB.setVolume(getLeftVolumeLevel() * fadedVolume / 100.0f,
											fadedVolume * getRightVolumeLevel() / 100.0f);
								} catch (Exception e) {
								}
							}
						});
						try {
							Thread.sleep(50L);
						} catch (Exception e) {
						}
					}
				}
			};
			crossfadeInTask.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Unlike createPlaylist, it shows no creation toast and does not call savePlaylists itself;
	 * the new empty playlist is already in playlists when addSongsToPlaylist runs with the same
	 * name.
	 */
	public void createPlaylistWithSongs(ArrayList songs, String playlistName) {
		try {
			if (findPlaylist(playlistName) != null) {
				showToast(getApplicationContext(), getResources().getString(R.string.playlist_exists), 0);
			} else {
				playlists.add(new Playlist2(playlistName, playlistsDir + playlistName, new ArrayList<>()));
				addSongsToPlaylist(playlistName, songs);
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty string when there is no current song or the lookup throws.
	 */
	public String getAlbumName() {
		try {
			return findSongById(currentSongId).getAlbum();
		} catch (Exception e) {
			return "";
		}
	}

	public Bitmap getAlbumArt() {
		return coverBitmap;
	}

	public String getComposerSongsSortOrder() {
		return composerSongsSortOrder;
	}

	public boolean isFadeOutOnPause() {
		return fadeOutOnPause;
	}

	public boolean isShowRepeatButton() {
		return showRepeatButton;
	}

	public void resumePlayback() {
		// With fade-in off, a 100 ms ramp is used instead; playback restarts the current song at
		// lastPosition.
		playAt(currentSongId, fadeInOut ? fadeInOutDuration : 100, lastPosition, false);
	}

	/**
	 * The percentage is applied in int arithmetic, for example 25 on a 200000 ms track seeks to
	 * 50000 ms; position times duration must stay within int range.
	 */
	public void seekToPercent(int position) {
		try {
			MediaPlayer player = mediaPlayer2;
			if (player != null) {
				player.seekTo(position * player.getDuration() / 100);
			}
		} catch (Exception e) {
		}
	}

	public void setFadeInDuration(int i) {
		fadeInDuration = i;
	}

	public void setReadAlbumArtFromFiles(boolean b) {
		readAlbumArtFromFiles = b;
	}

	public void setHideShortFiles(boolean b) {
		hideShortFiles = b;
	}

	// Lowers mediaPlayer from fadeOutVolume to silence in 50 ms steps, then stops it.
	public void fadeOutVolume(int duration, boolean playNextWhenDone) {
		try {
			final Handler handler = new Handler();
			// The step size comes from fullLevel: 1500 ms with level 100 removes about 3.33 per 50
			// ms step, which takes 30 steps from full volume.
			crossfadeOutTask = new ScaledTask(this, duration, fadeOutVolume, maxVolume, playNextWhenDone) {
				@Override
				public void run() {
					float volumeInterval = fullLevel * 50.0f / durationMs;
					float currentVolumeF = startLevel;
					// Already silent: the player is stopped without stepping.
					if (currentVolumeF == 0.0f) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								fadeOutVolume = 0;
								mediaPlayer.stop();
							}
						});
						return;
					}
					while (!cancelled && currentVolumeF > 0.0f) {
						currentVolumeF -= volumeInterval;
						if (currentVolumeF < 0.0f) {
							currentVolumeF = 0.0f;
						}
						handler.post(new AnimatedRatioTask(currentVolumeF, advanceWhenDone) {
							@Override
							public void run() {
								try {
									fadeOutVolume = (int) level;
									int fadedVolume = (int) (maxVolume * MediaUtils.toLogScale(level * 10.0f / maxVolume));
									mediaPlayer.setVolume(getLeftVolumeLevel() * fadedVolume / 100.0f,
											fadedVolume * getRightVolumeLevel() / 100.0f);
									// The level is truncated to int, so any level below 1 counts
									// as zero; that final step stops mediaPlayer and, when asked
									// to, starts the next song.
									if (fadeOutVolume == 0) {
										mediaPlayer.stop();
										if (advanceWhenDone) {
											playNext();
										}
									}
								} catch (Exception e) {
								}
							}
						});
						try {
							Thread.sleep(50L);
						} catch (Exception e) {
						}
					}
				}
			};
			crossfadeOutTask.start();
		} catch (Exception e) {
		}
	}

	public void deleteFilesInBackground() {
		try {
			showToastMessage(getString(R.string.deleting_files_in_background));
			final Handler handler = new Handler();
			// The task is given the lyrics and plain lyrics folders; run deletes the
			// files at the top level of each folder.
			FileTask fileTask = new FileTask(this, lyricsDir, plainLyricsDir, false) {
				@Override
				public void run() {
					boolean isDeleted = false;
					try {
						// listFiles returns null for a missing folder, so the loop throws; the
						// catch then skips any remaining deletes.
						for (File file : new File(firstFolder).listFiles()) {
							isDeleted = file.delete();
						}
						for (File file : new File(secondFolder).listFiles()) {
							isDeleted = file.delete();
						}
					} catch (Exception e) {
					}
					// The result is posted to handler so the message is shown on the thread that
					// called deleteFilesInBackground.
					handler.post(new ToggleTask(isDeleted) {
						@Override
						public void run() {
							MainService service = MainService.this;
							service.showToastMessage(service.getString(R.string.deleted_files_successfully));
						}
					});
				}
			};
			fileTask.start();
		} catch (Exception e) {
		}
	}

	/**
	 * Returns an empty string when there is no current song or the lookup throws.
	 */
	public String getArtistName() {
		try {
			return findSongById(currentSongId).getArtistNames();
		} catch (Exception e) {
			return "";
		}
	}

	public int getPlaybackPitch() {
		return playPitch;
	}

	public String getFavoritesSortOrder() {
		return favoritesSortOrder;
	}

	public boolean isSleepTimerEnabled() {
		return sleepTimerEnabled;
	}

	public boolean isShowQueueButton() {
		return showQueueButton;
	}

	/*
	 * Runs a music playback service built around two MediaPlayer instances, mediaPlayer and playerB,
	 * which take turns as currentPlayer so one can fade out while the other fades in.
	 * playTrackWithFade flips playbackMode, starts a background fade-out of the old player, prepares
	 * the new source from a MediaStore id or a file path, then fades the new player in. playNext and
	 * playPrevious find the current id in queueIds when shuffle is true, or in unshuffledQueueIds otherwise,
	 * and then either start the neighbouring track or only select it. A separate mediaPlayer2 plays
	 * one preloaded track with its own play, pause and release calls. Most methods swallow exceptions,
	 * so a failure leaves whatever state was set before it.
	 */

	/**
	 * Set by preloadTrack when isPlaybackActive() is true; releasePreloadPlayer resumes main
	 * playback only if this is set and isPlaybackActive() has since become false.
	 */
	boolean fading = false;

	ScaledTask fadeInTask2;

	int[][] presetBandLevels;
	int[] savedBandLevels;
	MediaMetadata mediaMetadata;

	/**
	 * Reset to 0 when mediaPlayer becomes the active player again.
	 */
	int currentVolume = 0;
	boolean gaplessEnabled = true;
	ArrayList savedPresets;

	boolean isLoading = false;
	MediaPlayer mediaPlayer, playerB;
	/**
	 * Time of the last accepted play command, used to drop commands that come within 100 ms of it.
	 */
	long lastCommandTime = 0;
	long duration=0;
	boolean errorReported = false;
	boolean completionHandled =false;
	int albumArtSearchLimit=10;
	boolean showYearAlbumsPlaceholder=true;
	String songLabelsPosition="below_album_art";

	boolean showYearsCategoryOnHomeWindow=true, showMyFavoritesCategoryOnHomeWindow=true, showMostPlayedCategoryOnHomeWindow=true;
	String artistPath="";


	String filterText="";

	int artStyle=2, tileStyle=2, gridStyle=2, playlistsListType=2, recentlyPlayedSongsListType=2, artSize2=2, addToPlSongsListType=2, filesListType=2, foldersListType=2, repeatStyle=2;
	
	/**
	 * Starts songId on the idle player with a cross-fade: the old player fades out and the new one
	 * fades in over fadeLevel. Failures while preparing the source are swallowed, so the fade-in,
	 * play counting and notification still run.
	 */
	public void playTrackWithFade(long songId, int fadeLevel, long startPosition, boolean playImmideately){

		try {


			if (hasMediaPlayer()) {
				showToastMessage(getString(R.string.terminate_preview_window_first));
				return;
			}
			

			// Debounce: with an accepted call at t=1000, a call at 1050 is dropped, and a call at
			// 1120 is accepted because lastCommandTime is only updated by calls that pass.
			if((System.currentTimeMillis()-lastCommandTime)<100){
				return; // avoid spamming
				}
			
			
			lastCommandTime = System.currentTimeMillis();

			if(songId==-1){
				showToastMessage(getString(R.string.no_track_selected));
				return;
				}
			
			

			
			// Stored before preparing, so the notification and later navigation use this id even
			// when the source fails to load.
			currentSongId =songId;
			
			Uri contentUri = null;

			// Only positive ids map to a MediaStore URI; for other ids contentUri stays null and
			// the file-path branch below is used.
			if(currentSongId>0){
				contentUri = ContentUris.withAppendedId(
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, currentSongId);
				
			}





				if(!hasAudioFocus){
					requestAudioFocus();
				}

				// Mode 1 means mediaPlayer was active, so playerB takes over and the main player
				// is faded out; otherwise mediaPlayer takes over and fadeOut fades playerB. The
				// flag and currentPlayer change before the fade starts.
				if(playbackMode ==1){
					fadeOutVolume=0;
					currentPlayer=playerB;
					playbackMode =2;

					releaseAll();
					fadeOutVolume(fadeLevel, false);
				} else{
					currentVolume=0;
					currentPlayer=mediaPlayer;
					playbackMode =1;
					
				
					releaseAll();
					fadeOut(fadeLevel, false);
				}
				
				try{
					playing=true;
					pausedByPhoneCall=false;
					errorReported =false;
					showPlaylists =false;
					completionHandled =false;

					// reset returns the reused instance to the idle state, so setDataSource can be
					// called again.
					currentPlayer.reset();
					currentPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);


					if(currentSongId>0){
						currentPlayer.setDataSource(getApplicationContext(), contentUri);
					}else{
						Song mySongObject= findSongById(currentSongId);
						String filePath=mySongObject.getFilePath();
						currentPlayer.setDataSource(filePath);
					}


					// Synchronous prepare: the calling thread blocks until the source is ready or
					// fails.
					currentPlayer.prepare();
					currentPlayer.setOnCompletionListener(this);
					currentPlayer.setOnErrorListener(this);
					currentPlayer.setOnSeekCompleteListener(this);
					// Speed and pitch are percentages; the value 100 needs no call.
					if(playSpeed!=100){
						setPlaybackSpeed(playSpeed);
					}
					
					if(playPitch!=100)
					{
						setPlaybackPitch(playPitch);
					}
					
					
					// Starts silent; the fade-in below raises the volume.
					currentPlayer.setVolume(0, 0);
					currentPlayer.setLooping(false);
					
					// With a start position the player only seeks and is not started here; this
					// service is the seek-complete listener registered above.
					if(startPosition==0){
						currentPlayer.start();
					}else{

						currentPlayer.seekTo((int) startPosition);
					}
								
				}catch (Exception e) {
				}
				

				
				// playbackMode now names the new player: 1 means mediaPlayer gets fadeTo, 2 means
				// playerB gets fadeInVolume.
				if(playbackMode ==1){
				fadeTo(fadeLevel);
				}else{
					fadeInVolume(fadeLevel);
				}
				
				
				// Plays are counted only for starts from the beginning, so resuming at a saved
				// position adds no count.
				if(startPosition==0){
					// when time is set dont count
					
					if(countPlaybackTimes){
						updateRecentPlay(songId, System.currentTimeMillis());
					}
					
					if(countPlaybacks){
						incrementPlayCount(songId, 1);
					}
				}

			
			showNotification(true);
			
			startPlaybackWatcher();


		} catch (Exception e) {

			// Any failure outside the inner try still records the id, but marks playback as
			// stopped.
			currentSongId= songId;
			playing=false;
			
		}

		
	}
	
	/**
	 * Writes addToPlSongsListType; recentlyPlayedSongsListType is written by setRecentlyPlayedSongsListType.
	 */
	public void setAddToPlSongsListType(int type) {
		
		addToPlSongsListType = type;
	}

	public void setGaplessEnabled(boolean en) {
		
		this.gaplessEnabled = en;
	}




	public void setReadEmbeddedAlbumArts(boolean read) {
		
		this.readEmbeddedAlbumArts = read;
	}




	public void setShowSleepTimerStatusOverAlbumArt(boolean show) {
		
		this.showSleepTimerStatusOverAlbumArt = show;
	}
	/**
	 * Lowers playerB's volume step by step on a background ScaledTask. Each step is posted back
	 * through a Handler, so the player calls run on the thread that called this method. When the
	 * level reaches 0, playerB is stopped, and playNext2 follows if the task's animate flag is
	 * set.
	 */
	public void fadeOut(final int fadeLevel, final boolean playNext) {

		try{

			// The no-argument Handler binds to the calling thread's Looper, so this must be called
			// from a thread that has one; otherwise the constructor throws and the catch below
			// skips the fade.
			final Handler handler = new Handler();
			// fade out playerB

			fadeOutTask = new ScaledTask(this, fadeLevel, fadeOutVolume, maxVolume, playNext) {
				@Override
				public void run() {

					// The volume drops by step every 50 ms, starting from height, so the fade
					// takes about height/step ticks; for example, height 100 with step 2.5 gives
					// 40 ticks, or 2 seconds.
					final float step = fullLevel * 50.0f / durationMs;
					float volume=startLevel;

					// Already silent: stop right away on the handler thread and skip the loop.
					if (volume == 0) {
						handler.post(new Runnable() {
							@Override
							public void run() {
								fadeOutVolume = 0;
								playerB.stop();
							}
						});
						return;
					}


					while ((!cancelled) && (volume > 0)) {

						volume -= step;

						// Clamping makes the last posted value exactly 0, and that value is what
						// triggers the stop below.
						if (volume < 0)
							volume = 0;

						handler.post(new AnimatedRatioTask(volume, advanceWhenDone){
							@Override
							public void run() {

								try{
									fadeOutVolume = (int) level;

									// The linear level is passed through MediaUtils.toLogScale as
									// ratio*10/maxVolume; for example, ratio 50 with maxVolume 100
									// passes 5, and the result is scaled back up by maxVolume.
									int volumeLevel=(int) (maxVolume * MediaUtils.toLogScale(level*10/maxVolume));

									playerB.setVolume(getLeftVolumeLevel() * volumeLevel / 100,
											volumeLevel * getRightVolumeLevel() / 100);

									if (fadeOutVolume == 0) {
										playerB.stop();

										if(advanceWhenDone){
											playNext2();
										}

									}
								}catch (Exception e) {
								}
							}
						});

						try {
							// Paces the steps at 50 ms; an interruption is ignored and the loop
							// goes on.
							Thread.sleep(50);
						} catch (Exception e) {
						}

					}
				}
			};

			fadeOutTask.start();

		}catch (Exception e){

		}



	}


	/**
	 * Removes only the first playlist in loadedPlaylists whose name equals name, then notifies listeners
	 * even if nothing matched.
	 */
	public void removePlaylist(String name) {

		
try {
	for (int i = 0; i < loadedPlaylists.size(); i++) {
		if (((Playlist2) loadedPlaylists.get(i)).getName().equals(name)) {
			loadedPlaylists.remove(i);
			break;
		}
	}
	notifyListenersPrepared();

}catch (Exception e) {
}
		
	}

	public int getCurrentPreset() {
		
		return this.currentPreset;
	}

	/**
	 * Returns playSpeed, the percentage that playTrackWithFade applies when it is not 100.
	 */
	public int getPlaySpeed() {
		
		return playSpeed;
	}
	
	public String getSortSearchSongs(){
		return sortSearchSongs;
	}

	
	public boolean isHighlightPlayingTrackInLists() {
		return highlightPlayingTrackInLists;
	}
	
	public boolean isShowLastPlayedTime() {
		
		return showLastPlayedTime;
	}


	
	/**
	 * Advances in queueIds when shuffle is true, otherwise in unshuffledQueueIds. isPlaybackActive()
	 * decides whether the neighbour is played through playTrackNow or only selected, with position
	 * 0 and a notification refresh. For example, with [7,9,4] and current 9 the result is 4; with
	 * current 4 it wraps to 7 only when repeatMode is 2.
	 */
	public void playNext() {

		try {
			if(shuffle){

				if(queueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				// currentSongId is boxed to Long and matches the stored Long entries; -1 means it
				// is not in the list, which falls to the last branch and picks the first entry.
				int pos=queueIds.indexOf(currentSongId);



				if(pos==(queueIds.size()-1)){ // end of queue reached
					if(repeatMode ==2){

						if(isPlaybackActive()){
							playTrackNow(queueIds.get(0));
						}else{
							currentSongId = queueIds.get(0);
							lastPosition=0;
							showNotification(false);
						}

					}else {
						showToastMessage(getString(R.string.this_is_the_last_track_in_queue));

					}
				}



				else if(pos>=0){
					if(isPlaybackActive()){
						playTrackNow(queueIds.get(pos+1));

					}else{
						// only select the next track
						currentSongId = queueIds.get(pos+1);
						lastPosition=0;
						showNotification(false);

					}
				} else{
					if(isPlaybackActive()){
						playTrackNow(queueIds.get(0));

					}else{
						currentSongId = queueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}


			} else{


				if(unshuffledQueueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos=unshuffledQueueIds.indexOf(currentSongId);



				if(pos==(unshuffledQueueIds.size()-1)){ // end of queue reached
					if(repeatMode ==2){

						if(isPlaybackActive()){
							playTrackNow(unshuffledQueueIds.get(0));
						}else{
							currentSongId = unshuffledQueueIds.get(0);
							lastPosition=0;
							showNotification(false);
						}

					}else {
						showToastMessage(getString(R.string.this_is_the_last_track_in_queue));

					}
				}



				else if(pos>=0){
					if(isPlaybackActive()){
						playTrackNow(unshuffledQueueIds.get(pos+1));

					}else{
						// only select the next track
						currentSongId = unshuffledQueueIds.get(pos+1);
						lastPosition=0;
						showNotification(false);

					}
				} else{
					if(isPlaybackActive()){
						playTrackNow(unshuffledQueueIds.get(0));

					}else{
						currentSongId = unshuffledQueueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}


			}



		} catch (Exception e) {

		}
	}




	/**
	 * Stores the action as a plain string; the values accepted are not checked here.
	 */
	public void setAlbumClickAction(String action) {
		
		this.albumArtClickAction = action;
	}

	public void setFadeOnSeekDuration(int time) {
		
		this.fadeOnSeekDuration = time;
	}

	public void setReadTagsFromFilePaths(boolean read) {
		
		this.readTagsFromFilePaths = read;
	}

	public void setShowTrackLabelIcons(boolean show) {
		
		this.showTrackLabelIcons = show;
	}

	boolean isPreferencesBound = false;
	Intent startIntent;

	// Starts and binds the PreferencesService
	public void bindPreferencesService() {

		try{
			if (!isPreferencesBound) {
				// The intent is also kept in startIntent. isPreferencesBound is not set in this
				// method; unbindPreferencesService clears it.
				Intent i = startIntent=new Intent(getApplicationContext(), PreferencesService.class);


				// A service started this way must call startForeground soon after it starts, as
				// the platform requires.
				startForegroundService(i);
				bindService(i, preferencesConnection, Context.BIND_AUTO_CREATE);
			}

		}catch (Exception e) {
		}



	}


	/**
	 * Removes the entry only when position is in range, but the success toast is shown either way.
	 */
	public void removeSavedPreset(int position) {
		
try {
	if (position >= 0 && position < savedPresets.size()) {

		savedPresets.remove(position);

	}
	
	showToastMessage(getString(R.string.deleted_successfully));

}catch (Exception e) {
}
	}




	/**
	 * Integer percentage of the preloaded track; for example, 30000 ms played of 120000 ms gives
	 * 25.
	 */
	public int getPlaybackPercent() {

		if(mediaPlayer2!=null){
			return (((mediaPlayer2.getCurrentPosition()*100)/(mediaPlayer2.getDuration())));
		}else {
			return 0;
		}
	}

	public int getRepeatStyle() {
		
		return repeatStyle;
	}

	public String getSortSongKey(){
		return sortSongs;
	}
	
	/**
	 * Returns legacyMode, which makes playAt and seek take their paths without a fade.
	 */
	public boolean isLegacyMode() {
		
		return legacyMode;
	}

	public boolean isShowPlaybackHints() {
		
		return showYearAlbumsPlaceholder;
	}

	/**
	 * Mirrors playNext but never wraps: at index 0 it only shows a toast, whatever repeatMode is,
	 * and a current id not in the list moves to the first entry.
	 */
	public void playPrevious() {
		
		try {
			if(shuffle){

				if(queueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos= queueIds.indexOf(currentSongId);



				if(pos==0){ // start of queue reached
					showToastMessage(getString(R.string.this_is_the_first_track_in_queue));
				}



				else if(pos>0){

					if(isPlaybackActive()){
						playTrackNow(queueIds.get(pos-1));
					}else{
						// only select the previous track
						currentSongId = queueIds.get(pos-1);
						lastPosition=0;
						showNotification(false);
					}

				} else{
					if(isPlaybackActive()){
						playTrackNow(queueIds.get(0));

					}else{
						currentSongId = queueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}
			} else{


				if(unshuffledQueueIds.size()==0){
					showToastMessage(getString(R.string.empty_queue));
					return; // empty
				}

				int pos= unshuffledQueueIds.indexOf(currentSongId);



				if(pos==0){ // start of queue reached
					showToastMessage(getString(R.string.this_is_the_first_track_in_queue));
				}



				else if(pos>0){

					if(isPlaybackActive()){
						playTrackNow(unshuffledQueueIds.get(pos-1));
					}else{
						// only select the previous track
						currentSongId = unshuffledQueueIds.get(pos-1);
						lastPosition=0;
						showNotification(false);
					}

				} else{
					if(isPlaybackActive()){
						playTrackNow(unshuffledQueueIds.get(0));

					}else{
						currentSongId = unshuffledQueueIds.get(0);
						lastPosition=0;
						showNotification(false);

					}
				}
			}
		} catch (Exception e) {
		}
	}

	

	public void setAlbumArtSearchLimit(int size) {
		
		this.albumArtSearchLimit = size;
	}

	public void setFastForwardDuration(int time) {
		
		// Only 10 to 60 seconds inclusive are kept; for example, 5 leaves the old value.
		// seekForward multiplies the value by 1000.
		if(time<10||time>60) {
			return;
		}else {
			this.fastForwardDuration = time;
		}
	}



	public void setRecentSongsTimeSpan(int mins) {
		
		recentSongsTimeSpan=mins;
		notifyListenersPrepared();
	}

	public void setShowYearsCategory(boolean show) {
		
		showYearsCategoryOnHomeWindow = show;
	}



	/**
	 * Plays songId on a new mediaPlayer2, separate from the main players. If isPlaybackActive()
	 * is true, the sleep timer is stopped and fading is set, so releasePreloadPlayer can resume
	 * later. The source is chosen by id sign, as in playTrackWithFade.
	 */
	public void preloadTrack(long songId){

		try {


			if (isPlaybackActive()) {
				pauseOrStopPlayback();
				this.fading = true;

			} else {
				fading = false;
			}

			Uri contentUri = null;
			if (songId > 0) {
				contentUri = ContentUris.withAppendedId(
						android.provider.MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId);

			}

			mediaPlayer2 = new MediaPlayer();
			mediaPlayer2.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);

			if (songId > 0) {
				mediaPlayer2.setDataSource(getApplicationContext(), contentUri);
			} else {
				Song mySongObject = findSongById(songId);
				String filePath = mySongObject.getFilePath();
				mediaPlayer2.setDataSource(filePath);
			}

			mediaPlayer2.prepare();
			mediaPlayer2.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
				@Override
				public void onCompletion(MediaPlayer preloaderPlayer) {
				}
			});
			// Returning false makes MediaPlayer go on to call the completion listener, which here
			// does nothing.
			mediaPlayer2.setOnErrorListener(new MediaPlayer.OnErrorListener() {

				@Override
				public boolean onError(MediaPlayer preloaderPlayer, int what, int extra) {
					return false;
				}
			});
			mediaPlayer2.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener() {

				// Restarts playback after each seek, so seeking the preloaded track never leaves
				// it paused.
				@Override
				public void onSeekComplete(MediaPlayer preloaderPlayer) {
					mediaPlayer2.start();

				}
			});
			mediaPlayer2.start();
			mediaPlayer2.setLooping(false);

		} catch (Exception e) {
	}

	}
	
	/**
	 * Copies the edited tags onto the library track with this id. Track number and year are parsed
	 * in their own try blocks, so a non-numeric entry leaves the old number while the other fields
	 * still apply. An unknown id throws inside the outer try, and nothing changes.
	 */
	public void updateTrackInfo(long id, Album2 newInfo){
		
		try {
			Song newTag = findSongById(id);
			newTag.setTitle(newInfo.title);
			newTag.setAlbum(newInfo.albumName);
			newTag.setArtistNames(newInfo.artist);
			newTag.setGenre(newInfo.genre);
			newTag.setComposer(newInfo.composer);
			newTag.setAlbumArtist(newInfo.albumArtist);
			
			try {
				int trackNumber=Integer.parseInt(newInfo.trackNumber);
				newTag.setTrackNumber(trackNumber);
			} catch (Exception e) {
			}
			
			
			
			
			try {
				int year=Integer.parseInt(newInfo.year);
				newTag.setYear(year);
			} catch (Exception e) {
			}
			
			loadAlbumId(newTag.getId());

			notifyListenersPrepared();
			
		} catch (Exception e) {
		}
	}

	/**
	 * Taken from the track's metadata, not from the player; 0 when the current id cannot be found.
	 */
	public long getTrackDuration(){
		
		long duration = 0;
		try {
			Song mySongObject = findSongById(currentSongId);
			duration = (mySongObject.getDuration());

		} catch (Exception e) {
		}

		return duration;
	}


	/**
	 * Returns the first playlist in loadedPlaylists with the given name, or null when none matches
	 * or the lookup fails.
	 */
	public Playlist2 findPlaylist(String name) {
		
		try {
			for (int i = 0; i < loadedPlaylists.size(); i++) {
				if (name.equals(((Playlist2)loadedPlaylists.get(i)).getName())) {


					return (Playlist2) loadedPlaylists.get(i);
				}
			}
		} catch (Exception e) {
		}


		return null;
	}


	public String getSortYearAlbums() {
		
		return sortYearAlbums;
	}

	public boolean isLoadAlbumArtsInLists() {
		
		return loadAlbumArtsInLists;
	}


	public boolean isShowMostPlayedCategory() {
			return showMostPlayedCategoryOnHomeWindow;
	}

	public void skipBackOrPrevious() {
		
		try {
			if (prevButtonRestartsSong) {
				// Past 5000 ms the track restarts from 0; at 4.9 s it goes to the previous track
				// instead.
				if(getPosition() > 5000)
					seek(0);
				else
					playPrevious();
				
				
			}else {
				playPrevious();
			}

		} catch (Exception e) {
		}
	}

	public void setAlbumArtSecondText(String sort){
		
		albumArtSecondText=sort;
	}
	

	
	public void setPlaylistsListType(int type) {
		
this.playlistsListType = type;
		
	}

	
	/**
	 * Writes shuffle, which makes playNext and playPrevious use queueIds instead of unshuffledQueueIds.
	 */
	public void setShuffle(boolean value) {
		
		shuffle=value;
	}

	/**
	 * If mediaPlayer2 is already null, stop throws and the catch also skips the resume check.
	 */
	public void releasePreloadPlayer() {
		
		try {
			mediaPlayer2.stop();
			mediaPlayer2.release();
			mediaPlayer2=null;
			if(fading && !isPlaybackActive()){
				resumePlayback();
			}
		} catch (Exception e) {
		}
	}


	
	/**
	 * key selects which tag to overwrite on each item's library track. With splitArtists set,
	 * every literal occurrence of oldValue in the combined artist string is replaced, including
	 * inside longer names. A non-numeric year throws: earlier items keep their changes, but the
	 * rest and the listener notification are skipped.
	 */
	public void renameItems(ArrayList items, String key, String oldValue, String newValue) {
		
		try {
			for (int i = 0; i < items.size(); i++) {
				Song track= findSongById(((Song)items.get(i)).getId());

				if (key.equals("rename_album")) {
					track.setAlbum(newValue);
				} else if (key.equals("rename_artist")) {
					if(splitArtists){
						String oldNames=track.getArtistNames();
						String newNames=oldNames.replace(oldValue, newValue);
						track.setArtistNames(newNames);
					}else{
						track.setArtistNames(newValue);
					}
				} else if (key.equals("rename_genre")) {
					track.setGenre(newValue);
				} else if (key.equals("rename_composer")) {
					track.setComposer(newValue);
				} else if (key.equals("rename_album_artist")) {
					track.setAlbumArtist(newValue);
				}else if (key.equals("rename_year")) {
					track.setYear(Integer.parseInt(newValue));
				}
				
				loadAlbumId(track.getId());

			}
			notifyListenersPrepared();
			
		} catch (Exception e) {
		}
		
	}

	public long getCurrentTrackId() {
		
		return currentSongId;
	}

	/**
	 * Sorts loadedPlaylists in place, case-insensitively by upper-cased name, and returns that same list. A
	 * null name throws out of this method, because there is no catch.
	 */
	public ArrayList getSortedPlaylists(){
		Collections.sort(loadedPlaylists, new Comparator<Playlist2>() {
			@Override
			public int compare(Playlist2 lhs, Playlist2 rhs) {
				return lhs.getName().toUpperCase().compareTo((rhs.getName().toUpperCase()));
			}
		});
		return loadedPlaylists;
	}

	public String getSortYearSongs() {
		
		return this.sortYearSongs;
	}






	
	public boolean isLoadArtistImagesInLists() {
		
		return loadArtistImagesInLists;
	}

	public boolean isShowMyFavoritesCategory() {
		
		return showMyFavoritesCategoryOnHomeWindow;
	}

	
	/**
	 * Starts songId directly on currentPlayer through prepareTrack, with no player swap and no
	 * fade. Unlike playTrackWithFade, the id is stored only after the start, and the timer is
	 * cancelled at the end.
	 */
	public void startTrackDirect(long songId, int fadeLevel, long startPosition, boolean playImmideately){

		try {


			if (hasMediaPlayer()) {
				showToastMessage(getString(R.string.terminate_preview_window_first));
				return;
			}
			

			if((System.currentTimeMillis()-lastCommandTime)<100){
				return; // avoid spamming
				}
			
			
			lastCommandTime = System.currentTimeMillis();

			if(songId==-1){
				showToastMessage(getString(R.string.no_track_selected));
				return;
				}
			
			
			
				if(!hasAudioFocus){
					requestAudioFocus();
				}

			
			try{
				playing=true;
				pausedByPhoneCall=false;
				errorReported =false;
				showPlaylists =false;
				completionHandled =false;
				

				preparePlayer(songId);
						
				if(startPosition==0){
					currentPlayer.start();
				}else{
					// SEEK_NEXT_SYNC lands on the nearest sync frame at or after startPosition, so
					// playback can begin a little later than asked.
					currentPlayer.seekTo(startPosition, MediaPlayer.SEEK_NEXT_SYNC);
				}
							
			}catch (Exception e) {
			}
			
			
			
			
			
			if(startPosition==0){
				// when time is set dont count
				
				if(countPlaybackTimes){
					updateRecentPlay(songId, System.currentTimeMillis());
				}
				
				if(countPlaybacks){
					incrementPlayCount(songId, 1);
				}
			}

			
			
			currentSongId =songId;
			
			showNotification(true);
			cancelProgressTimer();


		} catch (Exception e) {

			currentSongId= songId;
			playing=false;
			
		}
		
	}

	
	public void setAlbumArtSwipeDownAction(String style) {
		
		albumArtSwipeDownAction = style;
		
	}

	
	public void setFilesListType(int type) {
		
		filesListType = type;
	}
	
	public void setRecentlyPlayedSongsListType(int type) {
		
		recentlyPlayedSongsListType=type;
	}

	
	public void setSongLabelsPosition(String position) {
		
		this.songLabelsPosition = position;
	}




	/**
	 * Acts only on the preloaded mediaPlayer2; the main players are not touched.
	 */
	public void togglePlayPause() {
		
		try {
			if(mediaPlayer2!=null){

				if(mediaPlayer2.isPlaying()){
					mediaPlayer2.pause();
				} else {
					mediaPlayer2.start();
				}

			}
		}catch (Exception e) {
		}
	}



	
	/**
	 * Copies title, artists, album, artist, album artist and genre from each passed track onto the
	 * library track with the same id. Year and track number are left as they were. A failure stops
	 * the loop and skips the notification.
	 */
	public void updateTrackMetadata (ArrayList items){
		
		try {
			for (int i = 0; i < items.size(); i++) {
				Song newTag = findSongById(((Song) items.get(i)).getId());
				newTag.setTitle(((Song) items.get(i)).getTitle());
				newTag.setArtistNames(((Song) items.get(i)).getArtistNames());
				newTag.setAlbum(((Song) items.get(i)).getAlbum());
				newTag.setComposer(((Song) items.get(i)).getComposer());
				newTag.setAlbumArtist(((Song) items.get(i)).getAlbumArtist());
				newTag.setGenre(((Song) items.get(i)).getGenre());
				loadAlbumId(newTag.getId());
			}
			notifyListenersPrepared();
		} catch (Exception e) {
	}
	}

	
	/**
	 * Position of the current id in queueIds, or -1 when it is absent or the list is missing.
	 */
	public int getQueueIndex(){
		
		try {
			return queueIds.indexOf(currentSongId);
			
		} catch (Exception e) {
		}
		return -1;
	}


	
	public boolean isQueueModified(){
		return isQueueModified;
	}



	public String getSortYearKey() {
		
		return this.sortYears;
	}

	public boolean isLoading() {
		
		return this.isLoading;
	}

	
	public boolean isShowPlaybackCounts() {
		
		return showPlaybackCounts ;
	}

	
	/**
	 * Starts at position 0 with a fade length of fadeInOutDuration (2000 ms by default) when
	 * fadeInOut is on, or 100 when it is off.
	 */
	public void playTrackNow(long songId) {
		
		playAt(songId, fadeInOut ? fadeInOutDuration : 100, 0, true);
	}

	
	public void setAlbumArtSwipeLeftRightAction(String style) {
		
		albumArtSwipeLeftRightAction = style;
	}

	
	public void setFoldersListType(int mode) {
		
		foldersListType = mode;
	}

	public void setRemoveDuplicateEntries(boolean remove){
		
		removeDuplicateEntries = remove;
		// The library is reloaded right away, so the new flag takes effect on the loaded data.
		reloadLibrary();
	}

	
	public void setArtStyle(int artStyle) {
		
this.artStyle = artStyle;
	}

	public void unbindPreferencesService() {
		
		
		try {
			// unbindService throws when the service is not bound; that throw is swallowed, and the
			// flag then stays as it was.
			unbindService(preferencesConnection);
			isPreferencesBound = false;
			
		} catch (Exception e) {
		}
	}

	public void seekForward() {
		
		

		try {
			// The length comes from track metadata; for example, with a 30 s step, a 120000 ms
			// track at 100000 ms goes to playNext, while at 60000 ms it seeks to 90000.
			if(fastForwardDuration*1000 + getPosition()> getTrackDuration()) {
				playNext();
			}else
				seek(getPosition()+fastForwardDuration*1000);
		}catch (Exception e){
		}

		
	}

	
	/**
	 * Position of the current id in unshuffledQueueIds, or -1 when it is absent or the list is missing.
	 */
	public int getUnshuffledQueueIndex() {
		
		try {
			return unshuffledQueueIds.indexOf(currentSongId);
		} catch (Exception e) {
		}
		
		return -1;
	}
	
	
	
	public boolean isQueueSelected(){
		return isQueueSelected;
	}

	/*
	 * Keeps the track library, the current player and a set of settings fields in one Android service,
	 * and answers the UI's questions about them. The two album queries rebuild the shared albums list
	 * from tracks on every call. They keep only the albums matching a filter, sort them by name, then
	 * re-sort by a string key held in a settings field. Playback requests go through playAt, which
	 * picks a direct-start path or a fade path from legacyMode. updateMediaSession publishes the
	 * current state and track metadata to the MediaSession, reading title, artist and position from
	 * the same currentSongId, currentPlayer and lastPosition fields the other methods use.
	 */


	/**
	 * Implements the error, seek-complete, completion and audio-focus callback interfaces, so one
	 * instance can be registered as the listener for all four.
	 */
    MediaScanTask mediaScanTask;
    boolean isUpdating = false;
    boolean artistDownloadInProgress = false;
    boolean fadeEnabled = true;
    /**
     * Starts true and is the value isShowPlaylistsCategory reports.
     */
    boolean showPlaylistsCategoryOnHomeWindow = true;
    String artistSortKey = "name";
    /**
     * Sort key for getAlbumArtistAlbums, written by setSortAlbumArtistAlbums; it accepts the same values as
     * sortArtistAlbums, and anything unrecognised keeps ascending name order.
     */
    String sortAlbumArtistAlbums = "name";
    int composerSongsListType = 2;
    int barHeight = 2;
    /**
     * Value that getQueueSongsListType reports.
     */
    int queueSongsListType = 2;
    int albumArtistAlbumsListType = 5;
    int genreAlbumsListType = 5;

    /**
     * Returns the albums for which hasAlbumArtist(albumArtist) is true, ordered by sortAlbumArtistAlbums. It
     * returns an empty list when nothing matches, and null if anything in the grouping, filtering
     * or sorting throws, so callers must handle both. Collections.sort is stable, so the name sort
     * done first breaks ties in every later key. For example, with the "tracks_count" key, two
     * albums of 5 tracks named "beta" and "Alpha" end up as "Alpha" then "beta".
     */
    public ArrayList getAlbumArtistAlbums(String albumArtist) {
        try {
            // Group all tracks into albums by album name and artist
            albums = new ArrayList();
            // Each track either joins the group findAlbumGroup returns for its album and artist
            // names, or starts a new Album seeded with that track's date added, album and artist
            // names.
            for (int z = 0; z < tracks.size(); z++) {
                if (findAlbum(tracks.get(z).getAlbum(), tracks.get(z).getArtistNames()) != null) {
                    findAlbum(tracks.get(z).getAlbum(), tracks.get(z).getArtistNames()).addTrack(tracks.get(z));
                } else {
                    Album album = new Album(tracks.get(z).getAlbumId(), tracks.get(z).getAlbum(), tracks.get(z).getArtistNames());
                    album.addTrack(tracks.get(z));
                    albums.add(album);
                }
            }
            // Filtering happens after the full grouping, so whether an album matches depends on
            // all of its tracks, not just the first one seen.
            ArrayList filteredAlbums = new ArrayList();
            for (int i2 = 0; i2 < albums.size(); i2++) {
                Album album = (Album) albums.get(i2);
                if (album.hasAlbumArtist(albumArtist)) {
                    filteredAlbums.add(album);
                }
            }
            // Base order: album names compared case-insensitively by upper-casing both sides.
            // Every branch below re-sorts on top of this order.
            Collections.sort(filteredAlbums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    String s1 = album1.getName().toUpperCase();
                    String s2 = album2.getName().toUpperCase();
                    return s1.compareTo(s2);
                }

                @Override
                public int compare(Object album1, Object album2) {
                    return compareAlbums((Album) album1, (Album) album2);
                }
            });
            // Each "_inverse" key swaps the comparison operands, giving descending order on the
            // same property the plain key uses.
            if (sortAlbumArtistAlbums.equals("name_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getName().toUpperCase();
                        String s2 = album2.getName().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("album_artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstAlbumArtist().toUpperCase();
                        String s2 = album2.getFirstAlbumArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("album_artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstAlbumArtist().toUpperCase();
                        String s2 = album2.getFirstAlbumArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("composer")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstComposer().toUpperCase();
                        String s2 = album2.getFirstComposer().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("composer_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstComposer().toUpperCase();
                        String s2 = album2.getFirstComposer().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("genre")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstGenre().toUpperCase();
                        String s2 = album2.getFirstGenre().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("genre_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstGenre().toUpperCase();
                        String s2 = album2.getFirstGenre().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("date")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getEarliestTime();
                        long t1 = album1.getEarliestTime();
                        return (int) (t1 - t2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("date_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getLatestTime();
                        long t1 = album1.getLatestTime();
                        return (int) (t2 - t1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("year")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMinYear();
                        int s2 = album2.getMinYear();
                        return s1 - s2;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("year_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMaxYear();
                        int s2 = album2.getMaxYear();
                        return s2 - s1;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("duration")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s1 = album1.getTotalDuration();
                        long s2 = album2.getTotalDuration();
                        return (int) (s1 - s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("duration_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s2 = album2.getTotalDuration();
                        long s1 = album1.getTotalDuration();
                        return (int) (s2 - s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("tracks_count")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        return s1 - s2;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortAlbumArtistAlbums.equals("tracks_count_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        return s2 - s1;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            }
            return filteredAlbums;
        } catch (Exception e) {
        }
        // Reached only when the try block threw; the error itself is discarded.
        return null;
    }

    /**
     * Reports the lyricsKeepScreenOn field, which starts false.
     */
    public boolean isLyricsKeepScreenOn() {
        return lyricsKeepScreenOn;
    }

    /**
     * Reports the showPlaylistsCategoryOnHomeWindow field, which starts true.
     */
    public boolean isShowPlaylistsCategory() {
        return showPlaylistsCategoryOnHomeWindow;
    }

    /**
     * Matches a content URI to a library song by the title and artist tags read from the media,
     * not by path. On a match it starts that song by id, then sets the queue to every song in
     * sorted order under the all_tracks title. No match, or any exception along the way, including
     * an unreadable URI, shows the error toast instead.
     */
    public void loadTrackFromUri(Uri uri) {
        try {
            MediaMetadataRetriever mmr = new MediaMetadataRetriever();
            String title;
            String artist;
            try {
                mmr.setDataSource(MainService.this, uri);
                title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
                artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);
            } finally {
                // Released once both tags are read, or when reading fails; the extracted Strings
                // stay usable afterwards.
                mmr.release();
            }
            Song track = findSongByTitleArtist(title, artist);
            if (track != null) {
                // Playback is started before the queue is replaced by the full sorted song list.
                playTrackNow(track.getId());
                setPlaylistSource(toIdArray(getSortedSongs()), "", getString(R.string.all_tracks), false, false);
            } else {
                showToastMessage(getString(R.string.error_playing_this_media_file));
            }
        } catch (Exception e) {
            showToastMessage(getString(R.string.error_playing_this_media_file));
        }
    }

    public void setAlbumArtSwipeUpAction(String mode) {
        albumArtSwipeUpAction=mode;
    }

    public void setGenreAlbumsListType(int type) {
        genreAlbumsListType = type;
    }

    /**
     * Stores the flag in removeEmptyEntries. Unlike the other setters here, it then reloads the
     * library immediately.
     */
    public void setRemoveEmptyEntries(boolean remove) {
        removeEmptyEntries = remove;
        reloadLibrary();
    }

    public void setSortAddToPlSongs(String key) {
        sortAddToPlSongs = key;
    }

    /**
     * Removes the first entry equal to the given listener; one that is not registered is a no-op,
     * and any exception is swallowed.
     */
    public void removeListener(PlaylistListener listener)
    {
        try {
            listeners.remove(listener);
        } catch (Exception e) {
        }
    }

    /**
     * Jumps back fastForwardDuration seconds, or goes to the previous track when that would pass
     * the start. With the default 30 s: at 12000 ms, 12000 - 30000 = -18000 < 0, so playPrevious
     * runs; at 45000 ms it seeks to 15000. Landing exactly on 0 counts as a seek, not a
     * previous-track jump. Any exception is swallowed.
     */
    public void skipBackward() {
        try {
            int mseconds = fastForwardDuration * 1000;
            if ((getPosition() - mseconds) < 0) {
                playPrevious();
            } else {
                // getPosition is read again here, so a playing track's position may have moved
                // slightly since the check.
                seek(getPosition() - mseconds);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live player position only when a player exists and isPlaybackActive() is true.
     * Otherwise it returns the cached lastPosition, and it returns 0 if either call throws.
     */
    public long getPosition() {
        try {
            if (currentPlayer != null && isPlaybackActive()) {
                return currentPlayer.getCurrentPosition();
            } else {
                return lastPosition;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public int getQueueSongsListType() {
        return queueSongsListType;
    }

    /**
     * Same grouping, stable name pre-sort and key-driven re-sort as getAlbumArtistAlbums, but it keeps
     * albums where hasArtist matches and orders them by sortArtistAlbums. It also overwrites the
     * shared albums list, and returns null on any exception.
     */
    public ArrayList getArtistAlbums(String artist) {
        try {
            // Group all tracks into albums by album name and artist
            albums = new ArrayList();
            for (int z = 0; z < tracks.size(); z++) {
                if (findAlbum(tracks.get(z).getAlbum(), tracks.get(z).getArtistNames()) != null) {
                    findAlbum(tracks.get(z).getAlbum(), tracks.get(z).getArtistNames()).addTrack(tracks.get(z));
                } else {
                    Album album = new Album(tracks.get(z).getAlbumId(), tracks.get(z).getAlbum(), tracks.get(z).getArtistNames());
                    album.addTrack(tracks.get(z));
                    albums.add(album);
                }
            }
            ArrayList filteredAlbums = new ArrayList();
            for (int i2 = 0; i2 < albums.size(); i2++) {
                Album album = (Album) albums.get(i2);
                // splitArtists is passed through, so the same artist can match differently
                // depending on that setting.
                if (album.hasMatchingTrack(artist, splitArtists)) {
                    filteredAlbums.add(album);
                }
            }
            Collections.sort(filteredAlbums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    String s1 = album1.getName().toUpperCase();
                    String s2 = album2.getName().toUpperCase();
                    return s1.compareTo(s2);
                }

                @Override
                public int compare(Object album1, Object album2) {
                    return compareAlbums((Album) album1, (Album) album2);
                }
            });
            if (sortArtistAlbums.equals("name_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getName().toUpperCase();
                        String s2 = album2.getName().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("album_artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstAlbumArtist().toUpperCase();
                        String s2 = album2.getFirstAlbumArtist().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("album_artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstAlbumArtist().toUpperCase();
                        String s2 = album2.getFirstAlbumArtist().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("composer")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstComposer().toUpperCase();
                        String s2 = album2.getFirstComposer().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("composer_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstComposer().toUpperCase();
                        String s2 = album2.getFirstComposer().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("genre")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstGenre().toUpperCase();
                        String s2 = album2.getFirstGenre().toUpperCase();
                        return s1.compareTo(s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("genre_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstGenre().toUpperCase();
                        String s2 = album2.getFirstGenre().toUpperCase();
                        return s2.compareTo(s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("date")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getEarliestTime();
                        long t1 = album1.getEarliestTime();
                        return (int) (t1 - t2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("date_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getLatestTime();
                        long t1 = album1.getLatestTime();
                        return (int) (t2 - t1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("year")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMinYear();
                        int s2 = album2.getMinYear();
                        return s1 - s2;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("year_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMaxYear();
                        int s2 = album2.getMaxYear();
                        return s2 - s1;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("duration")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s1 = album1.getTotalDuration();
                        long s2 = album2.getTotalDuration();
                        return (int) (s1 - s2);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("duration_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s2 = album2.getTotalDuration();
                        long s1 = album1.getTotalDuration();
                        return (int) (s2 - s1);
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("tracks_count")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        return s1 - s2;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("tracks_count_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        return s2 - s1;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            }
            return filteredAlbums;
        } catch (Exception e) {
        }
        return null;
    }

    public boolean isOpenPlayerScreenOnSongClick() {
        return openPlayerScreenOnSongClick;
    }

    public boolean isFadeEnabled() {
        return fadeEnabled;
    }

    /**
     * All requested playback is routed by legacyMode; both targets receive the same id, position,
     * seek offset and auto-play flag unchanged.
     */
    public void playAt(long songId, int position, long seekTo, boolean autoPlay) {
        if (legacyMode) {
            startTrackDirect(songId, position, seekTo, autoPlay);
        } else {
            playTrackWithFade(songId, position, seekTo, autoPlay);
        }
    }

    public void setAlbumArtistAlbumsListType(int type) {
        albumArtistAlbumsListType = type;
    }

    public void setGenreSongsListType(int type) {
        genreSongsListType = type;
    }

    /**
     * repeatMode is assigned first, so if setRepeatFlag or updateRepeatState throws, the mode is
     * already stored while the flag may not be. The exception is swallowed.
     */
    public void setRepeatMode(int mode) {
        try {
            repeatMode = mode;
            // mode 3 switches the extra flag on and applies it right away
            if (mode == 3) {
                setShuffle(true);
                shuffleQueue();
            } else {
                setShuffle(false);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Swallows any exception from pause, so callers get no signal that pausing failed.
     */
    public void pauseSafely() {
        try {
            pausePlayback();
        } catch (Exception e) {
        }
    }

    /**
     * Publishes playback state before metadata, each built from new builders. If building the
     * metadata throws, the new state is already published, but setActive(true) is skipped. The
     * position comes from getPosition at call time with speed 1.0, and the allowed-actions mask
     * differs between the playing and paused cases.
     */
    public void updateMediaSession(boolean playing) {
        try {
            playbackStateBuilder = new PlaybackState.Builder();
            playbackStateBuilder.setActions(playing ? 3891L : 3893L);
            playbackStateBuilder.setState(playing ? PlaybackState.STATE_PLAYING : PlaybackState.STATE_PAUSED, getPosition(), 1.0F);
            playbackState = playbackStateBuilder.build();
            mediaSession.setPlaybackState(playbackState);
            metadataBuilder = new MediaMetadata.Builder();
            // These literals are the standard MediaMetadata key strings for display title, display
            // subtitle, title, artist and duration, filled from the current track lookups.
            metadataBuilder.putString("android.media.metadata.DISPLAY_TITLE", getCurrentTrackTitle());
            metadataBuilder.putString("android.media.metadata.DISPLAY_SUBTITLE", getArtistName());
            metadataBuilder.putString("android.media.metadata.TITLE", getCurrentTrackTitle());
            metadataBuilder.putString("android.media.metadata.ARTIST", getArtistName());
            metadataBuilder.putLong("android.media.metadata.DURATION", getTrackDuration());
            // Nested try, so a failure to get the album-art bitmap drops only the artwork and the
            // rest of the metadata is still set.
            try {
                metadataBuilder.putBitmap("android.media.metadata.ART", getAlbumArtBitmap(this));
            } catch (Exception e) {
            }
            metadata = metadataBuilder.build();
            mediaSession.setMetadata(metadata);
            // Activated on every call, after both state and metadata were set without error.
            mediaSession.setActive(true);
        } catch (Exception e) {
        }
    }

    /**
     * Any failure, such as no song existing for currentSongId, yields the localized
     * no_track_selected string instead of throwing.
     */
    public String getCurrentTrackTitle() {
        try {
            return findSongById(currentSongId).getTitle();
        } catch (Exception e) {
            return getString(R.string.no_track_selected);
        }
    }

    /**
     * Null until something assigns queueTitle, since the field has no initializer.
     */
    public String getQueueTitle() {
        return queueTitle;
    }

	/*
	 * Holds a music service's library and queue state and turns it into album lists, sorted queues and
	 * widget views. getComposerAlbums groups the songs in tracks into Album objects, keeps the groups that
	 * match a source label, and orders them by the key in sortComposerAlbums. sortTracks reorders the
	 * songs from getQueueSongs by a caller-given key, republishes their ids in favoriteIds, and only
	 * then notifies listeners. loadAlbumId copies one MediaStore column onto a single in-memory song.
	 * updateWidget rebuilds the home-screen widget so that its buttons send intents back to this
	 * service. Every worker method swallows its own exceptions.
	 */


	/**
	 * The class is its own listener for MediaPlayer errors, seek completion and track completion, and
	 * for audio focus changes, so one instance owns both the player callbacks and the state below.
	 */
    boolean initialized = true;
    String artistLine = "";
    String encoderSortKey = "name";
    int albumArtistSongsListType = 2;
    int artworkOffset = 2;

    /**
     * Finds a group for each song by calling findAlbumGroup with the song's album and artist
     * names, and creates a group when none is returned. It then keeps only the groups for which
     * hasComposer(composer) is true and returns them sorted. An empty tracks list gives an empty
     * result. A null tracks list, a null sort key or a null name reached by a comparator makes the
     * method return null instead.
     */
    public ArrayList getComposerAlbums(String composer) {
        try {
            this.albums = new ArrayList();
            for (int i = 0; i < this.tracks.size(); i++) {
                // findAlbumGroup is called once to test for a group and again to add to it, with
                // the same arguments both times.
                if (findAlbum(((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames()) != null) {
                    findAlbum(((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames()).addTrack((Song) this.tracks.get(i));
                } else {
                    // A new group takes the song's date-added value as its first constructor
                    // argument, along with the album and artist names. It is seeded with that song
                    // and then appended to albums.
                    Album objAlbum = new Album(((Song) this.tracks.get(i)).getAlbumId(), ((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames());
                    objAlbum.addTrack((Song) this.tracks.get(i));
                    this.albums.add(objAlbum);
                }
            }
            // Only groups that pass hasComposer are copied into a separate list, so reordering
            // the result never reorders albums, although the Album objects are shared.
            ArrayList filtered = new ArrayList();
            for (int i2 = 0; i2 < this.albums.size(); i2++) {
                if (((Album) this.albums.get(i2)).hasComposer(composer)) {
                    filtered.add((Album) this.albums.get(i2));
                }
            }
            // The name sort always runs. Collections.sort is stable, so when a later branch
            // re-sorts by another key, groups with equal keys stay in name order. For example, two
            // albums with the same track count keep their alphabetical order under "tracks_count".
            Collections.sort(filtered, new Comparator<Album>() {
                public int compare(Album o1, Album o2) {
                    return o1.getName().toUpperCase().compareTo(o2.getName().toUpperCase());
                }
            });
            
            // Upper-casing both sides keeps case from affecting the order. The inverse keys swap
            // the operands instead of reversing the list, so ties still stay in ascending name
            // order.
            if (this.sortComposerAlbums.equals("name_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getName().toUpperCase().compareTo(o1.getName().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("artist")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getArtist().toUpperCase().compareTo(o2.getArtist().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("artist_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getArtist().toUpperCase().compareTo(o1.getArtist().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("album_artist")) {
                // The "album_artist" keys compare getFirstAlbumArtist, and the "composer" keys below
                // compare getFirstComposer.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstAlbumArtist().toUpperCase().compareTo(o2.getFirstAlbumArtist().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("album_artist_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstAlbumArtist().toUpperCase().compareTo(o1.getFirstAlbumArtist().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("composer")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstComposer().toUpperCase().compareTo(o2.getFirstComposer().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("composer_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstComposer().toUpperCase().compareTo(o1.getFirstComposer().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("genre")) {
                // The "genre" keys compare getFirstGenre.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstGenre().toUpperCase().compareTo(o2.getFirstGenre().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("genre_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstGenre().toUpperCase().compareTo(o1.getFirstGenre().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("date")) {
                // Ascending date compares getEarliestTime, but "date_inverse" compares
                // getLatestTime, so the two keys are not mirror images. Take album A with times 1
                // to 100 and album B with times 5 to 50: A sorts first under both keys.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return (int) (o1.getEarliestTime() - o2.getEarliestTime());
                    }
                });
            } else if (this.sortComposerAlbums.equals("date_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return (int) (o2.getLatestTime() - o1.getLatestTime());
                    }
                });
            } else if (this.sortComposerAlbums.equals("year")) {
                // Likewise, "year" compares getMinYear ascending and "year_inverse"
                // compares getMaxYear descending. Take P with minimum 2 and maximum 9 and Q
                // with minimum 1 and maximum 4: Q leads ascending, and P leads inverse.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getMinYear() - o2.getMinYear();
                    }
                });
            } else if (this.sortComposerAlbums.equals("year_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getMaxYear() - o1.getMaxYear();
                    }
                });
            } else if (this.sortComposerAlbums.equals("duration")) {
                // The long total durations are subtracted and the difference is narrowed to int to
                // form the comparator result.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return (int) (o1.getTotalDuration() - o2.getTotalDuration());
                    }
                });
            } else if (this.sortComposerAlbums.equals("duration_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return (int) (o2.getTotalDuration() - o1.getTotalDuration());
                    }
                });
            } else if (this.sortComposerAlbums.equals("tracks_count")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getTrackCount() - o2.getTrackCount();
                    }
                });
            } else if (this.sortComposerAlbums.equals("tracks_count_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getTrackCount() - o1.getTrackCount();
                    }
                });
            }
            return filtered;
        } catch (Exception e) {
            // Any failure, including a ClassCastException from a non-Song entry, becomes a null
            // return, so callers see null as well as empty lists. By then albums may hold a partly
            // built set of groups.
            return null;
        }
    }

    /**
     * Reports pauseOnAudioFocusLoss, which starts true.
     */
    public boolean isPauseOnAudioFocusLoss() {
        return this.pauseOnAudioFocusLoss;
    }

    /**
     * Reports showQueueTitleWithSongLabels, which starts true.
     */
    public boolean isShowQueueTitleWithSongLabels() {
        return this.showQueueTitleWithSongLabels;
    }

    /**
     * Sorts the list from getQueueSongs in place by sType, records the song ids in the new order,
     * and notifies listeners. An unrecognised key skips the sort but still rebuilds the ids and
     * notifies. A null sType throws on the first equals call; the exception is swallowed, so
     * favoriteIds and the listeners are left untouched.
     */
    public void sortTracks(String sType) {
        try {
            ArrayList<Song> sortedTracks = getQueueSongs();
            // Each key has an "_inverse" twin that swaps the comparator operands. Because
            // Collections.sort is stable, songs with equal keys keep the order getQueueSongs gave
            // them in either direction.
            if (sType.equals("name")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getTitle().toUpperCase().compareTo(o2.getTitle().toUpperCase());
                    }
                });
            } else if (sType.equals("name_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getTitle().toUpperCase().compareTo(o1.getTitle().toUpperCase());
                    }
                });
            } else if (sType.equals("artist")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getArtistNames().toUpperCase().compareTo(o2.getArtistNames().toUpperCase());
                    }
                });
            } else if (sType.equals("artist_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getArtistNames().toUpperCase().compareTo(o1.getArtistNames().toUpperCase());
                    }
                });
            } else if (sType.equals("album_artist")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getAlbumArtist().toUpperCase().compareTo(o2.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sType.equals("album_artist_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getAlbumArtist().toUpperCase().compareTo(o1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sType.equals("composer")) {
                // The "composer" keys compare getComposer, while the "artist" keys above compare
                // getArtistNames.
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getComposer().toUpperCase().compareTo(o2.getComposer().toUpperCase());
                    }
                });
            } else if (sType.equals("composer_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getComposer().toUpperCase().compareTo(o1.getComposer().toUpperCase());
                    }
                });
            } else if (sType.equals("album")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getAlbum().toUpperCase().compareTo(o2.getAlbum().toUpperCase());
                    }
                });
            } else if (sType.equals("album_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getAlbum().toUpperCase().compareTo(o1.getAlbum().toUpperCase());
                    }
                });
            } else if (sType.equals("genre")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getGenre().toUpperCase().compareTo(o2.getGenre().toUpperCase());
                    }
                });
            } else if (sType.equals("genre_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getGenre().toUpperCase().compareTo(o1.getGenre().toUpperCase());
                    }
                });
            } else if (sType.equals("date")) {
                // The date keys subtract the getDateAdded values and narrow the long difference
                // to int. Track number, year and duration are also compared by subtraction.
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o1.getDateAdded() - o2.getDateAdded());
                    }
                });
            } else if (sType.equals("date_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o2.getDateAdded() - o1.getDateAdded());
                    }
                });
            } else if (sType.equals("track_number")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getTrackNumber() - o2.getTrackNumber();
                    }
                });
            } else if (sType.equals("track_number_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getTrackNumber() - o1.getTrackNumber();
                    }
                });
            } else if (sType.equals("year")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getYear() - o2.getYear();
                    }
                });
            } else if (sType.equals("year_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getYear() - o1.getYear();
                    }
                });
            } else if (sType.equals("duration")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o1.getDuration() - o2.getDuration());
                    }
                });
            } else if (sType.equals("duration_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o2.getDuration() - o1.getDuration());
                    }
                });
            } else if (sType.equals("file_name")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getFileName().toUpperCase().compareTo(o2.getFileName().toUpperCase());
                    }
                });
            } else if (sType.equals("file_name_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getFileName().toUpperCase().compareTo(o1.getFileName().toUpperCase());
                    }
                });
            }
            // The field is pointed at a new list rather than cleared, so a reference to the old
            // list still sees the previous ids. An exception partway through the loop leaves the
            // new list partly filled.
            this.favoriteIds = new ArrayList();
            for (int i = 0; i < sortedTracks.size(); i++) {
                this.favoriteIds.add(Long.valueOf(sortedTracks.get(i).getId()));
            }
            // Listeners are notified only after favoriteIds holds the complete sorted order.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the mode in albumArtistSongsListType, which starts at 2.
     */
    public void setAlbumArtistSongsListType(int type) {
        this.albumArtistSongsListType = type;
    }

    /**
     * Sets resumeOnAudioFocusGain, which starts true.
     */
    public void setResumeOnAudioFocusGain(boolean resumeOnAudioFocusGain) {
        this.resumeOnAudioFocusGain = resumeOnAudioFocusGain;
    }

    /**
     * Sets encoderSortKey, which starts as "name".
     */
    public void setEncoderSortKey(String encoderSortKey) {
        this.encoderSortKey = encoderSortKey;
    }

    /**
     * Looks up the song's MediaStore row by _id and stores that row's album_id on the in-memory
     * song through setDateAdded. If no row matches, 0 is stored. If the query yields null,
     * findSongById yields null or any other step throws, the exception is swallowed.
     */
    public void loadAlbumId(long id) {
        try {
            // Only the _id and album_id columns are requested. The id is bound as a selection
            // argument rather than being written into the selection string.
            Cursor cursor = getContentResolver().query(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, new String[]{"_id", "album_id"}, "_id=?", new String[]{Long.toString(id)}, null);
            long album_id = 0;
            if (cursor.getCount() > 0) {
                // _id identifies a single media row, so only the first row is read.
                cursor.moveToPosition(0);
                album_id = cursor.getLong(cursor.getColumnIndex("album_id"));
            }
            // The cursor is closed before findSongById runs, so a failure in that lookup cannot
            // leave it open.
            cursor.close();
            findSongById(id).setAlbumId(album_id);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the whole Widget1 layout and pushes it to the widget. Tapping the root opens
     * ActivityMain, and the previous, play/pause and next buttons each send this service an intent
     * marked by its own boolean extra. status 1, 2 or 3 swaps the previous, play/pause or next
     * button for its progress view. Any other value, such as 0, shows all three buttons.
     */
    public void updateWidget(int status) {
        try {
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews widgetView = new RemoteViews(getPackageName(), power.amp.musicplayer.pi.audioplayer.R.layout.layout_widget_1);
            ComponentName componentName = new ComponentName(this, Widget1.class);
            Intent mainIntent = new Intent(this, ActivityMain.class);
            mainIntent.addFlags(274726912);
            mainIntent.setAction("android.intent.action.MAIN");
            mainIntent.addCategory("android.intent.category.LAUNCHER");
            mainIntent.putExtra("intent", "start_from_widget");
            PendingIntent mainPending = PendingIntent.getActivity(this, 100, mainIntent, this.pendingIntentFlags);
            Intent intentPrev = new Intent(this, MainService.class);
            intentPrev.putExtra("widget_prev", true);
            Intent intentPlayPause = new Intent(this, MainService.class);
            intentPlayPause.putExtra("widget_play_pause", true);
            Intent intentNext = new Intent(this, MainService.class);
            intentNext.putExtra("widget_next", true);
            // The four request codes, 100 to 103, keep the pending intents distinct. The three
            // service intents differ only in their extras, and extras are ignored when the system
            // matches pending intents, so a shared code would make them collide.
            PendingIntent piPrev = PendingIntent.getForegroundService(this, 101, intentPrev, this.pendingIntentFlags);
            PendingIntent piPlayPause = PendingIntent.getForegroundService(this, 102, intentPlayPause, this.pendingIntentFlags);
            PendingIntent piNext = PendingIntent.getForegroundService(this, 103, intentNext, this.pendingIntentFlags);
            widgetView.setOnClickPendingIntent(power.amp.musicplayer.pi.audioplayer.R.id.widget_root, mainPending);
            widgetView.setOnClickPendingIntent(power.amp.musicplayer.pi.audioplayer.R.id.widget_prev, piPrev);
            widgetView.setOnClickPendingIntent(power.amp.musicplayer.pi.audioplayer.R.id.widget_pause, piPlayPause);
            widgetView.setOnClickPendingIntent(power.amp.musicplayer.pi.audioplayer.R.id.widget_next, piNext);
            // Each button and its progress view always get opposite values, 8 (View.GONE) and 0
            // (View.VISIBLE), so exactly one of the pair is shown. With status 2, for example,
            // play/pause is removed and its progress view appears, while previous and next stay
            // visible.
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_prev, status == 1 ? 8 : 0);
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_pause, status == 2 ? 8 : 0);
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_next, status == 3 ? 8 : 0);
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_prev_progress, status == 1 ? 0 : 8);
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_pause_progress, status == 2 ? 0 : 8);
            widgetView.setViewVisibility(power.amp.musicplayer.pi.audioplayer.R.id.widget_next_progress, status == 3 ? 0 : 8);
            // Updating by ComponentName applies these views to every placed instance of Widget1.
            // Any exception is swallowed, and the widget keeps its previous views.
            appWidgetManager.updateAppWidget(componentName, widgetView);
        } catch (Exception e) {
        }
    }

    /**
     * Returns artistLine, which starts as an empty string.
     */
    public String getCurrentTitle() {
        return this.artistLine;
    }

    /**
     * Returns queueType, which is null until something assigns it.
     */
    public String getQueueType() {
        return this.queueType;
    }

	/*
	 * Keeps the player's library and display settings as plain fields on an Android Service and
	 * exposes them through small getters and setters. The two album queries, getGenreAlbums and
	 * getYearAlbums, share the same path: they regroup every entry of tracks into Album objects,
	 * overwriting the shared albums field, then keep the groups that pass a test. Each query sorts its
	 * kept groups by name first and then re-sorts them by the key chosen in a string setting.
	 * updateWidget2 rebuilds the home-screen widget, binding each button to an intent back to this
	 * service.
	 */


	/**
	 * Registers, through these interfaces, for MediaPlayer error, seek-complete and completion events
	 * and for audio focus changes. Most settings below are only stored and returned by the accessors
	 * further down.
	 */
	/**
	 * Replaced with a new list by both getGenreAlbums and getYearAlbums. After either call it
	 * holds every group built from tracks, not only the groups that matched.
	 */
	ArrayList<Album> albums;
	boolean crossFadeTrack = false;
	boolean resumeOnStart = true;
	int storageLocation = 0;
	String albumArtPath = "";
	boolean lockScreenAlbumArt = true;
	boolean toggleEnabled = false;
	boolean resumeOnFocus = false;
	boolean additionalButtons = true;
	boolean albumArtExtended = true;
	boolean focus = true;
	boolean showRecentlyPlayedCategoryOnHomeWindow = true;
	short eqVisPreset = 0;
	String genreSortOrder = "name";
	int artworkBorder = 2;

	/**
	 * Returns the albums whose tracks match genre according to Album.containsGenre, in
	 * the order set by sortGenreAlbums. It returns null if any step throws.
	 */
	public ArrayList getGenreAlbums(String genre) {
		try {
			// Starts grouping from an empty list on each call, so groups from an earlier call are
			// dropped.
			albums = new ArrayList<Album>();
			ArrayList<Album> albumsSearched = new ArrayList<Album>();

			// group the tracks into albums
			for (int i = 0; i < tracks.size(); i++) {
				// A non-null findAlbumGroup result for this album name and artist names means the
				// track joins that group. The lookup runs twice with the same arguments, once to
				// test and once to add.
				if (findAlbum(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()) != null) {
					findAlbum(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()).addTrack(tracks.get(i));
				}

				else {
					// A new group takes its date, name and artist names from the first track met
					// in tracks order. Later tracks that join it do not change these values.
					Album album = new Album(tracks.get(i).getAlbumId(), tracks.get(i).getAlbum(), tracks.get(i).getArtistNames());
					album.addTrack(tracks.get(i));
					albums.add(album);
				}
			}

			// Only whole groups are kept. An album with one matching track is returned with all of
			// its tracks.
			for (int j = 0; j < albums.size(); j++) {
				if (albums.get(j).containsGenre(genre))
					albumsSearched.add(albums.get(j));
			}

			// Name order is applied first, and every case below sorts again with Collections.sort,
			// which is stable. Albums that tie on the chosen key therefore stay in
			// case-insensitive name order. For example, with tracks_count and two albums "beta"
			// and "Alpha" of 5 tracks each, the result is "Alpha", "beta".
			Collections.sort(albumsSearched, new Comparator() {
				@Override
				public int compare(Object album, Object compareTo) {
					return compare((Album) album, (Album) compareTo);
				}

				int compare(Album album, Album compareTo) {
					return album.getName().toUpperCase().compareTo(compareTo.getName().toUpperCase());
				}
			});

			// A switch on a null String throws NullPointerException. That exception is caught
			// below, and the method returns null.
			switch (sortGenreAlbums) {
				case "name_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getName().toUpperCase().compareTo(album.getName().toUpperCase());
						}
					});
					break;

				case "artist":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getArtist().toUpperCase().compareTo(compareTo.getArtist().toUpperCase());
						}
					});
					break;

				case "artist_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getArtist().toUpperCase().compareTo(album.getArtist().toUpperCase());
						}
					});
					break;

				case "album_artist":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstAlbumArtist().toUpperCase().compareTo(compareTo.getFirstAlbumArtist().toUpperCase());
						}
					});
					break;

				case "album_artist_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstAlbumArtist().toUpperCase().compareTo(album.getFirstAlbumArtist().toUpperCase());
						}
					});
					break;

				case "composer":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstComposer().toUpperCase().compareTo(compareTo.getFirstComposer().toUpperCase());
						}
					});
					break;

				case "composer_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstComposer().toUpperCase().compareTo(album.getFirstComposer().toUpperCase());
						}
					});
					break;

				case "genre":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstGenre().toUpperCase().compareTo(compareTo.getFirstGenre().toUpperCase());
						}
					});
					break;

				case "genre_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstGenre().toUpperCase().compareTo(album.getFirstGenre().toUpperCase());
						}
					});
					break;

				// The ascending date order compares earliest times, but date_inverse compares
				// latest times. The two orders are therefore not mirror images. For example, A
				// with earliest 10 and latest 50, and B with earliest 20 and latest 30, sort as A,
				// B under date and still as A, B under date_inverse.
				case "date":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							// The long difference is cast to int, and only its sign is used as the
							// comparison result.
							return (int) (album.getEarliestTime() - compareTo.getEarliestTime());
						}
					});
					break;

				case "date_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getLatestTime() - album.getLatestTime());
						}
					});
					break;

				// Ascending order uses each album's smallest track number, while the inverse order
				// uses its largest. For example, A with numbers 1–9 and B with 3–4 sort as A, B
				// under year and A, B under year_inverse (9 before 4).
				case "year":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getMinYear() - compareTo.getMinYear();
						}
					});
					break;

				case "year_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getMaxYear() - album.getMaxYear();
						}
					});
					break;

				// Compares the albums' total durations as a long difference cast to int. Negative
				// puts the shorter album first.
				case "duration":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getTotalDuration() - compareTo.getTotalDuration());
						}
					});
					break;

				case "duration_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getTotalDuration() - album.getTotalDuration());
						}
					});
					break;

				// Plain int subtraction of track counts gives ascending order. For example, counts
				// 12 and 3 give 9, so the 3-track album comes first.
				case "tracks_count":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getTrackCount() - compareTo.getTrackCount();
						}
					});
					break;

				case "tracks_count_inverse":
					Collections.sort(albumsSearched, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getTrackCount() - album.getTrackCount();
						}
					});
					break;

			}

			// A new list holding references to the same Album objects that are stored in albums.
			return albumsSearched;
		} catch (Exception ignored) {
			// Every failure comes back as null, so callers must handle a null result as well as an
			// empty list.
			return null;
		}
	}

	public boolean isLockScreenAlbumArt() {
		return lockScreenAlbumArt;
	}

	public boolean isAudioFocus() {
		return focus;
	}

	/**
	 * Renames the playlist named path, then notifies listeners so they see the new name. If
	 * findPlaylist returns null or the rename throws, the exception is swallowed and no notification
	 * is sent.
	 */
	public void renameItem(String path, String newName) {
		try {
			findPlaylist(path).setNameAndDescription(newName, playlistsDir + newName);
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies the argument into albumArtistsListType (the album artists list layout), whose default is 2.
	 */
	public void setAlbumArtistsListType(int type) {
		albumArtistsListType = type;
	}

	/**
	 * Stores the flag in hideShortFiles and then reruns filterVisibleSongs before notifying
	 * listeners, so listeners see the updated set. If the filter throws, the notification is
	 * skipped.
	 */
	public void applyHideShortFiles(boolean hide) {
		try {
			hideShortFiles = hide;
			filterVisibleSongs();
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * Copies the argument into toggleEnabled.
	 */
	public void setWidgetEnabled(boolean widgetPlayer) {
		toggleEnabled = widgetPlayer;
	}

	public void setGenreSortOrder(String  string) {
		genreSortOrder = string;
	}

	/**
	 * Sends the same notification as renameItem and applyHideShortFiles, but without changing any state,
	 * and discards any exception.
	 */
	public void refresh() {
		try {
			notifyListenersPrepared();
		} catch (Exception ignored) {
		}
	}

	/**
	 * buttonDisabled selects which button shows a progress indicator: 1 for previous, 2 for
	 * play/pause, 3 for next. Any other value, such as 0, shows all three buttons and no
	 * indicator.
	 */
	public void updateWidget2(int buttonDisabled) {
		try {
			AppWidgetManager mgr = AppWidgetManager.getInstance(this);
			// Built fresh on every call, and updateAppWidget replaces the whole widget view. Every
			// click target and visibility must therefore be set here each time.
			RemoteViews rv = new RemoteViews(getPackageName(), R.layout.layout_widget_2);

			ComponentName thisWidget = new ComponentName(this, Widget2.class);

			// Tapping the widget body brings the app's launcher task to the front, or starts it in
			// a new task.
			Intent activityIntent = new Intent(this, ActivityMain.class);
			activityIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
			activityIntent.setAction(Intent.ACTION_MAIN);
			activityIntent.addCategory(Intent.CATEGORY_LAUNCHER);
			// Marks the launch so the activity can tell it was opened from the widget.
			activityIntent.putExtra("intent", "start_from_widget");

			// pendingIntentFlags supplies the flags for all four PendingIntents built here.
			PendingIntent pendingLauncher = PendingIntent.getActivity(this, 100, activityIntent, pendingIntentFlags);

			// The three service intents differ only in their extras, which PendingIntent matching
			// ignores. The distinct request codes 101–103 keep them as separate PendingIntents, so
			// one does not replace another.
			Intent previousIntent = new Intent(this, MainService.class);
			previousIntent.putExtra("widget_prev", true);

			Intent playPauseIntent = new Intent(this, MainService.class);
			playPauseIntent.putExtra("widget_play_pause", true);

			Intent nextIntent = new Intent(this, MainService.class);
			nextIntent.putExtra("widget_next", true);

			// getForegroundService starts the service as a foreground service when the button is
			// tapped. The boolean extra then tells the service which button was pressed.
			PendingIntent pendingPrevious = PendingIntent.getForegroundService(this, 101, previousIntent, pendingIntentFlags);
			PendingIntent pendingPlayPause = PendingIntent.getForegroundService(this, 102, playPauseIntent, pendingIntentFlags);
			PendingIntent pendingNext = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);

			rv.setOnClickPendingIntent(R.id.widget_root, pendingLauncher);
			rv.setOnClickPendingIntent(R.id.widget_prev, pendingPrevious);
			rv.setOnClickPendingIntent(R.id.widget_pause, pendingPlayPause);
			rv.setOnClickPendingIntent(R.id.widget_next, pendingNext);

			// the disabled button is replaced by its progress indicator
			rv.setViewVisibility(R.id.widget_prev, buttonDisabled == 1 ? View.GONE : View.VISIBLE);
			rv.setViewVisibility(R.id.widget_pause, buttonDisabled == 2 ? View.GONE : View.VISIBLE);
			rv.setViewVisibility(R.id.widget_next, buttonDisabled == 3 ? View.GONE : View.VISIBLE);

			rv.setViewVisibility(R.id.widget_prev_progress, buttonDisabled == 1 ? View.VISIBLE : View.GONE);
			rv.setViewVisibility(R.id.widget_pause_progress, buttonDisabled == 2 ? View.VISIBLE : View.GONE);
			rv.setViewVisibility(R.id.widget_next_progress, buttonDisabled == 3 ? View.VISIBLE : View.GONE);

			// Applies the views to every widget instance of the Widget2 provider. Any failure,
			// such as a missing layout id, is swallowed, and the widget keeps its last state.
			mgr.updateAppWidget(thisWidget, rv);
		} catch (Exception ignored) {
		}
	}

    /**
     * Returns albumArtPath, which starts as an empty string.
     */
    public String getCurrentQuery(){
		return albumArtPath;
	}

	/**
	 * Returns recentSongsTimeSpan, which defaults to 30.
	 */
	public int getRecentSongsTimeSpan(){
		return recentSongsTimeSpan;
	}

	/**
	 * Same grouping and sorting as getGenreAlbums, but it keeps albums for which
	 * hasYear(year) is true and orders them by sortYearAlbums. It returns null on any
	 * exception.
	 */
	public ArrayList getYearAlbums(int year) {
		try {
			// Overwrites the shared albums field, just as getGenreAlbums does. Whichever query ran
			// last decides what albums holds.
			albums = new ArrayList<Album>();
			ArrayList<Album> albumsTaken = new ArrayList<Album>();

			// group the tracks into albums
			for (int i = 0; i < tracks.size(); i++) {
				if (findAlbum(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()) != null)
					findAlbum(tracks.get(i).getAlbum(), tracks.get(i).getArtistNames()).addTrack(tracks.get(i));
				else {
					Album album = new Album(tracks.get(i).getAlbumId(), tracks.get(i).getAlbum(), tracks.get(i).getArtistNames());
					album.addTrack(tracks.get(i));
					albums.add(album);
				}
			}

			for (int j = 0; j < albums.size(); j++) {
				// Membership is decided per album, so every track of a matching album is included.
				if (albums.get(j).hasYear(year))
					albumsTaken.add(albums.get(j));
			}

			// sort
			Collections.sort(albumsTaken, new Comparator() {
				@Override
				public int compare(Object album, Object compareTo) {
					return compare((Album) album, (Album) compareTo);
				}

				int compare(Album album, Album compareTo) {
					return album.getName().toUpperCase().compareTo(compareTo.getName().toUpperCase());
				}
			});

			// Uses the same case keys and comparison rules as getGenreAlbums, including the different
			// earliest and latest keys for date and the different min and max keys for year.
			switch (sortYearAlbums) {
				case "name_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getName().toUpperCase().compareTo(album.getName().toUpperCase());
						}
					});
					break;

				case "artist":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getArtist().toUpperCase().compareTo(compareTo.getArtist().toUpperCase());
						}
					});
					break;

				case "artist_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getArtist().toUpperCase().compareTo(album.getArtist().toUpperCase());
						}
					});
					break;

				case "album_artist":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstAlbumArtist().toUpperCase().compareTo(compareTo.getFirstAlbumArtist().toUpperCase());
						}
					});
					break;

				case "album_artist_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstAlbumArtist().toUpperCase().compareTo(album.getFirstAlbumArtist().toUpperCase());
						}
					});
					break;

				case "composer":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstComposer().toUpperCase().compareTo(compareTo.getFirstComposer().toUpperCase());
						}
					});
					break;

				case "composer_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstComposer().toUpperCase().compareTo(album.getFirstComposer().toUpperCase());
						}
					});
					break;

				case "genre":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getFirstGenre().toUpperCase().compareTo(compareTo.getFirstGenre().toUpperCase());
						}
					});
					break;

				case "genre_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getFirstGenre().toUpperCase().compareTo(album.getFirstGenre().toUpperCase());
						}
					});
					break;

				case "date":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getEarliestTime() - compareTo.getEarliestTime());
						}
					});
					break;

				case "date_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getLatestTime() - album.getLatestTime());
						}
					});
					break;

				case "year":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getMinYear() - compareTo.getMinYear();
						}
					});
					break;

				case "year_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getMaxYear() - album.getMaxYear();
						}
					});
					break;

				case "duration":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (album.getTotalDuration() - compareTo.getTotalDuration());
						}
					});
					break;

				case "duration_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return (int) (compareTo.getTotalDuration() - album.getTotalDuration());
						}
					});
					break;

				case "tracks_count":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return album.getTrackCount() - compareTo.getTrackCount();
						}
					});
					break;

				case "tracks_count_inverse":
					Collections.sort(albumsTaken, new Comparator() {
						@Override
						public int compare(Object album, Object compareTo) {
							return compare((Album) album, (Album) compareTo);
						}

						int compare(Album album, Album compareTo) {
							return compareTo.getTrackCount() - album.getTrackCount();
						}
					});
					break;
			}

			// A separate list from albums, holding references to the same Album objects.
			return albumsTaken;
		} catch (Exception ignored) {
			// Returns null for any failure, for example when tracks is null or sortYearAlbums is
			// null.
			return null;
		}
	}

	public boolean isResumeOnFocus() {
		return resumeOnFocus;
	}

	public boolean isShowRecentlyPlayedCategory() {
		return showRecentlyPlayedCategoryOnHomeWindow;
	}

	/*
	 * A long-running Android Service that holds the player's library state and user settings in plain
	 * fields and exposes them through small setters and getters. sortSongs takes the tracks in queue
	 * order, sorts them by one of several keys, each with an inverse variant, rebuilds unshuffledQueueIds as
	 * the matching list of track ids and then notifies listeners. updateWidget pushes the current
	 * title, artist, rounded album art and play or pause icon to the home-screen widget, and wires its
	 * buttons back to this service through intent extras. getRecentlyAddedSongs filters tracks by
	 * modification time against a window of days. All three catch every exception themselves, so
	 * callers never see a failure.
	 */


	/**
	 * Implements the MediaPlayer and audio focus callback interfaces so the service instance itself
	 * can be registered as the listener for errors, seek completion, playback completion and focus
	 * changes.
	 */
    boolean optionEnabled = true;
    String defaultTab;
    String songsFolder = "";

    //--------------------------------------------------------------------------

    public void sortSongs(final String key)
    {
        try {
            // Sorting acts on this list in place, and the rebuilt id list below is read from it,
            // so ids come out in whatever order the chosen key produced.
            final ArrayList list = getPlayOrderSongs();
            // Keys come in pairs such as name and name_inverse. The inverse comparator swaps its
            // two arguments rather than negating the result. A key matching no branch leaves the
            // list in queue order, but unshuffledQueueIds is still rebuilt and listeners are still
            // notified.
            if (key.equals("name")) {
                // Collections.sort is a stable merge sort, so tracks whose keys compare equal keep
                // their relative queue order.
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        // The raw Comparator gets Objects. Each anonymous class casts them to
                        // Track and delegates to its own compareTracks, which holds the actual key
                        // comparison.
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Text keys are upper-cased before comparing, which makes the order
                        // case-insensitive. With the titles apple and Banana, APPLE sorts before
                        // BANANA, whereas a plain compareTo would put Banana first because B (66)
                        // is less than a (97). A null title throws, and the catch then leaves
                        // unshuffledQueueIds as it was before the call.
                        return track1.getTitle().toUpperCase().compareTo(track2.getTitle().toUpperCase());
                    }
                });
            } else if (key.equals("name_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Same comparison as name with track2 and track1 swapped, so titles run
                        // from Z to A.
                        return track2.getTitle().toUpperCase().compareTo(track1.getTitle().toUpperCase());
                    }
                });
            } else if (key.equals("artist")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getArtistNames().toUpperCase().compareTo(track2.getArtistNames().toUpperCase());
                    }
                });
            } else if (key.equals("artist_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getArtistNames().toUpperCase().compareTo(track1.getArtistNames().toUpperCase());
                    }
                });
            } else if (key.equals("album_artist")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getAlbumArtist().toUpperCase().compareTo(track2.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (key.equals("album_artist_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getAlbumArtist().toUpperCase().compareTo(track1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (key.equals("composer")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getComposer().toUpperCase().compareTo(track2.getComposer().toUpperCase());
                    }
                });
            } else if (key.equals("composer_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {

                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {

                        return track2.getComposer().toUpperCase().compareTo(track1.getComposer().toUpperCase());
                    }
                });
            } else if (key.equals("album")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getAlbum().toUpperCase().compareTo(track2.getAlbum().toUpperCase());
                    }
                });
            } else if (key.equals("album_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getAlbum().toUpperCase().compareTo(track1.getAlbum().toUpperCase());
                    }
                });
            } else if (key.equals("genre")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getGenre().toUpperCase().compareTo(track2.getGenre().toUpperCase());
                    }
                });
            } else if (key.equals("genre_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getGenre().toUpperCase().compareTo(track1.getGenre().toUpperCase());
                    }
                });
            } else if (key.equals("date")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Orders by the raw getDateAdded value, oldest first. The difference is
                        // narrowed to int to serve as the comparison result.
                        return (int) (track1.getDateAdded() - track2.getDateAdded());
                    }
                });
            } else if (key.equals("date_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return (int) (track2.getDateAdded() - track1.getDateAdded());
                    }
                });
            } else if (key.equals("track_number")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Numeric keys compare by subtraction: tracks 3 and 7 give -4, so track 3
                        // sorts first.
                        return track1.getTrackNumber() - track2.getTrackNumber();
                    }
                });
            } else if (key.equals("track_number_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getTrackNumber() - track1.getTrackNumber();
                    }
                });
            } else if (key.equals("year")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Year uses the same subtraction pattern, giving earliest year first.
                        // year_inverse below simply swaps the operands.
                        return track1.getYear() - track2.getYear();
                    }
                });
            } else if (key.equals("year_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getYear() - track1.getYear();
                    }
                });
            } else if (key.equals("duration")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        // Duration difference is narrowed to int like the date key, giving
                        // shortest first.
                        return (int) (track1.getDuration() - track2.getDuration());
                    }
                });
            } else if (key.equals("duration_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return (int) (track2.getDuration() - track1.getDuration());
                    }
                });
            } else if (key.equals("file_name")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track1.getFileName().toUpperCase().compareTo(track2.getFileName().toUpperCase());
                    }
                });
            } else if (key.equals("file_name_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Song) obj1, (Song) obj2);
                    }

                    public int compareTracks(Song track1, Song track2) {
                        return track2.getFileName().toUpperCase().compareTo(track1.getFileName().toUpperCase());
                    }
                });
            }
            // rebuild the id list in the new sort order
            unshuffledQueueIds = new ArrayList();
            // Walks the sorted list by index, so unshuffledQueueIds has exactly one id per track, in the
            // same positions.
            for (int i = 0; i < list.size(); i++) {
                Song track = (Song) list.get(i);
                unshuffledQueueIds.add(track.getId());
            }
            // Called only after unshuffledQueueIds has been fully replaced, so listeners never see a
            // half-built id list.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    //---------------------------------------------------------------------

    public void setAlbumArtsReader(String key) {
        // Any key other than the one isJAudioTagger tests for makes that method return false.
        albumArtsReader = key;
    }

    public void setHighlightPlayingTrackInLists(boolean state) {
        highlightPlayingTrackInLists = state;
    }

    public void setResumePlaybackOnHeadphoneIn(boolean state) {
        resumePlaybackOnHeadphoneIn = state;
    }

    /**
     * Only stores the key; nothing is re-sorted until sortSongs is called.
     */
    public void setSortAlbumTracks(String key) {
        sortAlbumTracks = key;
    }

    public boolean isJAudioTagger() {
        // Exact, case-sensitive match against the same default the field starts with.
        return albumArtsReader.equals("j_audio_tagger");
    }

    public void updateWidget(boolean playingState) {
        try {
            // A new RemoteViews is built from scratch on every call, so every text, image, click
            // target and visibility must be set below; anything skipped would not survive the
            // update.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_widget_1);
            ComponentName componentName = new ComponentName(this, Widget1.class);
            views.setTextViewText(R.id.widget_txt_1, getCurrentTrackTitle());
            views.setTextViewText(R.id.widget_txt_2, getArtistName());
            // The art bitmap is passed through MediaUtils.makeRoundedBitmap with 50 as its last
            // argument before being set on the image view.
            views.setImageViewBitmap(R.id.widget_album_art, MediaUtils.makeRoundedBitmap(this, getAlbumArtBitmap2(this), 50));

            // The icon shows the action a tap will perform: pause while playing, play while
            // stopped.
            if (playingState) {
                views.setImageViewResource(R.id.widget_pause, R.drawable.z_black_pause_1);
            } else {
                views.setImageViewResource(R.id.widget_pause, R.drawable.z_black_play_1);
            }

            Intent openActivityMainIntent = new Intent(this, ActivityMain.class);
            openActivityMainIntent.addFlags(274726912);

            // ACTION_MAIN with CATEGORY_LAUNCHER matches how a launcher starts the activity. The
            // extra set on the next line rides along with it.
            openActivityMainIntent.setAction(Intent.ACTION_MAIN);
            openActivityMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            openActivityMainIntent.putExtra("intent", "start_from_widget");
            // Request code 100 keeps this PendingIntent apart from the three service ones below.
            PendingIntent pendingOpen = PendingIntent.getActivity(this, 100, openActivityMainIntent, pendingIntentFlags);

            // The three button intents target this service and differ only in which boolean extra
            // they carry.
            Intent prevIntent = new Intent(this, MainService.class);
            prevIntent.putExtra("widget_prev", true);
            Intent playIntent = new Intent(this, MainService.class);
            playIntent.putExtra("widget_play_pause", true);
            Intent nextIntent = new Intent(this, MainService.class);
            nextIntent.putExtra("widget_next", true);

            // Extras are not part of Intent equality, so giving these three identical intents the
            // same request code would let them match one another. The distinct codes 101 to 103
            // keep each button's PendingIntent separate.
            PendingIntent pendingPrev = PendingIntent.getForegroundService(this, 101, prevIntent, pendingIntentFlags);// 101
            PendingIntent pendingPlay = PendingIntent.getForegroundService(this, 102, playIntent, pendingIntentFlags);// 102
            PendingIntent pendingNext = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);// 103

            // Tapping anywhere on the widget root opens the activity, while the three buttons
            // carry their own targets.
            views.setOnClickPendingIntent(R.id.widget_root, pendingOpen);
            views.setOnClickPendingIntent(R.id.widget_prev, pendingPrev);
            views.setOnClickPendingIntent(R.id.widget_pause, pendingPlay);
            views.setOnClickPendingIntent(R.id.widget_next, pendingNext);

            // Every update forces the buttons visible and hides the progress views. Whatever
            // visibility an earlier update left, the widget always shows usable controls after
            // this call.
            views.setViewVisibility(R.id.widget_prev, View.VISIBLE);
            views.setViewVisibility(R.id.widget_pause, View.VISIBLE);
            views.setViewVisibility(R.id.widget_next, View.VISIBLE);

            views.setViewVisibility(R.id.widget_prev_progress, View.GONE);
            views.setViewVisibility(R.id.widget_pause_progress, View.GONE);
            views.setViewVisibility(R.id.widget_next_progress, View.GONE);

            // Updating by ComponentName applies these views to every placed instance of the
            // Widget1 provider, not just one widget id.
            appWidgetManager.updateAppWidget(componentName, views);
        } catch (Exception e) {
        }
    }

    //--------------------------------------------------------
    public String getDefaultTab() {
        // Returns the stored value directly; null until something assigns it.
        return defaultTab;
    }

    public ArrayList getRecentlyAddedSongs() {
        try {
            ArrayList recentTracks = new ArrayList();
            // Current time in whole seconds. The division by 1000 converts from milliseconds so
            // the value can be compared with the modification times below.
            long FanOOSe = System.currentTimeMillis() / 1000;
            int MyInt = recentSongsTimeSpan; // Number of last days to mark a track as recent
            // Converts days to seconds. The default of 30 gives 2,592,000, so at a current time of
            // 10,000,000 seconds the cutoff becomes 7,408,000.
            int TStart = MyInt * 86400;
            FanOOSe = FanOOSe - TStart;
            for (int i = 0; i < tracks.size(); i++) {
                // Strictly greater than the cutoff, so a track modified exactly at the cutoff
                // second is not counted as recent. The comparison assumes getDateAdded is in
                // seconds, and tracks keep their library order.
                if (tracks.get(i).getDateAdded() > FanOOSe) recentTracks.add(tracks.get(i));
            }
            return recentTracks;
        } catch (Exception e) {
            // Reached when tracks is null or holds a non-Track element. Callers get null here
            // rather than an empty list.
            return null;
        }
    }

	/*
	 * Keeps part of the music service's state and settings, answers album track lookups, and redraws
	 * the second home-screen widget. findTracks reads the shared tracks list and filters it by album,
	 * or by album and artist when splitAlbums is set, then orders the result using sortAlbumTracks.
	 * setIgnoredFolders replaces ignoredFolders, runs the visibility filter, and only then tells listeners.
	 * updateWidget2 builds the whole widget view from the current track's getters and sends it through
	 * AppWidgetManager, wiring its buttons back to this service with PendingIntents.
	 */



	// This file holds one section of a larger class: the album track search,
	// the listener and settings accessors, and the home-screen widget refresh.
	// Members used here and declared in other sections:
	//   public String getAlbumName()
	//   public String getArtistName()
	//   public long getTrackDuration()
	//   public String getTitle()
	//   public void filterVisibleSongs()
	//   public void notifyListenersPrepared()
	//   public Bitmap getAlbumArtBitmap2(Context context)
    ArrayList historyList;
    /**
     * sortAlbumTracks must hold one of the keys findTracks tests, such as "name_inverse" or
     * "track_number"; any other value leaves album tracks in ascending title order. usesTagLibrary
     * is true only while tagsReader keeps its starting value.
     */
    String folderSortOrder = "name";
    /**
     * pendingIntentFlags starts at 0 unless set elsewhere, and updateWidget2 passes it unchanged
     * to all four of its PendingIntents.
     */
    int playPitch = 100, pendingIntentFlags, gridColumns = 2, albumSongsListType = 2, fadeOnSeekDuration = 1500;
    /**
     * With splitAlbums true, findTracks matches tracks by album and by artist names, so two albums
     * sharing a title but not an artist are kept apart.
     */
    boolean enabled = true, isPlaying = false, resumeWhenVolumeUnMuted = false;
    /**
     * Listeners stay in the order they were added. Nothing is removed here and duplicates are not
     * checked.
     */
    private final ArrayList<PlaylistListener> listeners = new ArrayList<>();

    /**
     * Builds a new list and leaves tracks untouched. Matching uses equals, so it is case-sensitive
     * and exact: "Live" will not match "live". Any exception is caught and null is returned
     * instead of a list. This includes a null tracks list or a track whose album is null. Callers
     * must therefore check for null as well as for an empty list.
     */
    public ArrayList<Song> findTracks(final String al, String ar) {
        try {
            ArrayList<Song> tracks2 = new ArrayList<>();
            // The split branch needs both getAlbum and getArtistNames to equal the arguments. The
            // other branch ignores ar completely.
            if (splitAlbums) {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getAlbum().equals(al) && tracks.get(i).getArtistNames().equals(ar)) {
                        tracks2.add(tracks.get(i));
                    }
                }
            } else {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getAlbum().equals(al)) {
                        tracks2.add(tracks.get(i));
                    }
                }
            }
            //sort
            String sortValue = sortAlbumTracks;
            // This title sort always runs first. Collections.sort is stable, so the key-specific
            // sort that may follow keeps title order among equal keys. For example, two tracks
            // both numbered 1 with titles "b" and "A" come out as "A", "b" under track_number.
            Collections.sort(tracks2, new Comparator<Song>() {
                @Override
                public int compare(Song t1, Song t2) {
                    // Upper-casing both titles makes "abc" and "ABC" compare equal. Their relative
                    // order then comes from the stable sort, which keeps the order they had in
                    // tracks.
                    return t1.getTitle().toUpperCase().compareTo(t2.getTitle().toUpperCase());
                }
            });

            // Each "_inverse" key swaps t1 and t2 in its comparator, which turns the ascending
            // order into a descending one.
            if (sortValue.equals("name_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getTitle().toUpperCase().compareTo(t1.getTitle().toUpperCase());
                    }
                });
            } else if (sortValue.equals("artist")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        // Artist comparison uses the joined getArtistNames string as a whole, not
                        // a single artist.
                        return t1.getArtistNames().toUpperCase().compareTo(t2.getArtistNames().toUpperCase());
                    }
                });
            } else if (sortValue.equals("artist_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getArtistNames().toUpperCase().compareTo(t1.getArtistNames().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_artist")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t1.getAlbumArtist().toUpperCase().compareTo(t2.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_artist_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getAlbumArtist().toUpperCase().compareTo(t1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortValue.equals("composer")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t1.getComposer().toUpperCase().compareTo(t2.getComposer().toUpperCase());
                    }
                });
            } else if (sortValue.equals("composer_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getComposer().toUpperCase().compareTo(t1.getComposer().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t1.getAlbum().toUpperCase().compareTo(t2.getAlbum().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getAlbum().toUpperCase().compareTo(t1.getAlbum().toUpperCase());
                    }
                });
            } else if (sortValue.equals("genre")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t1.getGenre().toUpperCase().compareTo(t2.getGenre().toUpperCase());
                    }
                });
            } else if (sortValue.equals("genre_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getGenre().toUpperCase().compareTo(t1.getGenre().toUpperCase());
                    }
                });
            } else if (sortValue.equals("date")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        // The date and duration keys subtract the two values and cast the
                        // difference to int. A negative result puts t1 first, and zero leaves the
                        // pair in title order.
                        return (int) (t1.getDateAdded() - t2.getDateAdded());
                    }
                });
            } else if (sortValue.equals("date_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return (int) (t2.getDateAdded() - t1.getDateAdded());
                    }
                });
            } else if (sortValue.equals("track_number")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        // Track numbers are compared by plain int subtraction. With 3 and 7 this
                        // gives -4, so track 3 comes before track 7.
                        return t1.getTrackNumber() - t2.getTrackNumber();
                    }
                });
            } else if (sortValue.equals("track_number_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getTrackNumber() - t1.getTrackNumber();
                    }
                });
            } else if (sortValue.equals("year")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t1.getYear() - t2.getYear();
                    }
                });
            } else if (sortValue.equals("year_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getYear() - t1.getYear();
                    }
                });
            } else if (sortValue.equals("duration")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        // Durations are treated the same way as dates. For 180000 and 240000 the
                        // result is -60000, so the shorter track sorts first.
                        return (int) (t1.getDuration() - t2.getDuration());
                    }
                });
            } else if (sortValue.equals("duration_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return (int) (t2.getDuration() - t1.getDuration());
                    }
                });
            } else if (sortValue.equals("file_name")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        // File names are compared case-insensitively like the other text keys. Any
                        // directory part returned by getFileName takes part in the comparison.
                        return t1.getFileName().toUpperCase().compareTo(t2.getFileName().toUpperCase());
                    }
                });
            } else if (sortValue.equals("file_name_inverse")) {
                Collections.sort(tracks2, new Comparator<Song>() {
                    @Override
                    public int compare(Song t1, Song t2) {
                        return t2.getFileName().toUpperCase().compareTo(t1.getFileName().toUpperCase());
                    }
                });
            }
            // The list holds the same Track objects as tracks, so changes made to those objects
            // show up in both lists.
            return tracks2;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isPausePlaybackOnBluetoothOut() {
        return pausePlaybackOnBluetoothOut;
    }

    public boolean isShowRewindForwardButtons() {
        return showRewindForwardButtons;
    }

    /**
     * The catch only covers a failure inside add itself. A null listener is accepted and stored
     * like any other.
     */
    public void addListener(PlaylistListener listener) {
        try {
            listeners.add(listener);
        } catch (Exception ignore) {
        }
    }

    public void setAlbumSongsListType(int type) {
        // The value is stored with no range check. What each number means is decided by the code
        // that reads albumSongsListType.
        albumSongsListType = type;
    }

    /**
     * The caller's list is copied into a fresh ArrayList, so later adds or removes on the argument
     * do not change ignoredFolders. If list is null, addAll throws and the exception is swallowed.
     * ignoredFolders is then left empty and listeners are not notified.
     */
    public void setIgnoredFolders(ArrayList list) {
        try {
            ignoredFolders = new ArrayList<>();
            ignoredFolders.addAll(list);
            // Filtering runs before notification so that listeners, when told the playlist is
            // prepared, see the already filtered state.
            filterVisibleSongs();
            notifyListenersPrepared();
        } catch (Exception ignore) {
        }
    }

    public void setResumeWhenVolumeUnMuted(boolean resume) {
        // Only the flag changes here. Applying it to playback volume is left to code that reads
        // resumeWhenVolumeUnMuted.
        this.resumeWhenVolumeUnMuted = resume;
    }

    public void setSortAlbums(String order) {
        // The order key is stored without checking it against any known set of values.
        sortAlbums = order;
    }

    public boolean usesTagLibrary() {
        return tagsReader.equals("j_audio_tagger");
    }

    /**
     * Runs on every play or pause change and rebuilds the full RemoteViews each time. The update
     * replaces the widget's previous views completely rather than patching them, so every text,
     * image, click and visibility must be set again. Any exception, for example from the album
     * art, is swallowed and the widget keeps its last state.
     */
    public void updateWidget2(boolean playing) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.layout_widget_2);
            ComponentName widget = new ComponentName(this, Widget2.class);

            long trackLength = getTrackDuration();
            // Minutes are wrapped to 0–59 and seconds to 0–59. For 245000 ms: 245000 ms is 4
            // minutes and 245 seconds, 245 % 60 is 5, so the text is "04:05".
            String formattedTrackLength = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(trackLength)
                    % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(trackLength) % TimeUnit.MINUTES.toSeconds(1));
            updateViews.setTextViewText(R.id.widget_txt_1, getCurrentTrackTitle() + "  •  " + getArtistName());
            updateViews.setTextViewText(R.id.widget_txt_2, formattedTrackLength + "  •  " + getAlbumName());
            // The album art is rounded with a radius argument of 25 before being put into the
            // image view.
            updateViews.setImageViewBitmap(R.id.widget_album_art, MediaUtils.makeRoundedBitmap(this, getAlbumArtBitmap2(this), 25.0F));

            // The playing argument, not isPlaying, decides whether the pause icon or the play icon
            // is shown.
            if (playing) {
                updateViews.setImageViewResource(R.id.widget_pause, R.drawable.z_abs_pause_1);
            } else {
                updateViews.setImageViewResource(R.id.widget_pause, R.drawable.z_abs_play_1);
            }

            Intent appIntent = new Intent(this, ActivityMain.class);
            // The flags and the MAIN/LAUNCHER action bring an existing app task forward instead of
            // stacking a new activity. The "intent" extra lets the activity tell that it was
            // opened from the widget.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            appIntent.putExtra("intent", "start_from_widget");
            PendingIntent appPending = PendingIntent.getActivity(this, 100, appIntent, pendingIntentFlags);

            // All three button intents target this service and differ only in their boolean
            // extras.
            Intent prevIntent = new Intent(this, MainService.class);
            prevIntent.putExtra("widget_prev", true);
            Intent playPauseIntent = new Intent(this, MainService.class);
            playPauseIntent.putExtra("widget_play_pause", true);
            Intent nextIntent = new Intent(this, MainService.class);
            nextIntent.putExtra("widget_next", true);

            // Extras are not part of PendingIntent matching. The distinct request codes 101–103
            // (and 100 for the activity) are what keep these PendingIntents from replacing each
            // other, so each button delivers its own extra.
            PendingIntent prevPending = PendingIntent.getForegroundService(this, 101, prevIntent, pendingIntentFlags);
            PendingIntent playPausePending = PendingIntent.getForegroundService(this, 102, playPauseIntent, pendingIntentFlags);
            PendingIntent nextPending = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);

            updateViews.setOnClickPendingIntent(R.id.widget_root, appPending);
            updateViews.setOnClickPendingIntent(R.id.widget_prev, prevPending);
            updateViews.setOnClickPendingIntent(R.id.widget_pause, playPausePending);
            updateViews.setOnClickPendingIntent(R.id.widget_next, nextPending);

            // The three buttons are always made visible and their progress views hidden. Any state
            // where the progress views were shown is cleared by the next refresh.
            updateViews.setViewVisibility(R.id.widget_prev, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_pause, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_next, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_prev_progress, View.GONE);
            updateViews.setViewVisibility(R.id.widget_pause_progress, View.GONE);
            updateViews.setViewVisibility(R.id.widget_next_progress, View.GONE);
            // The update targets every instance of Widget2 through its ComponentName, not a single
            // widget id.
            manager.updateAppWidget(widget, updateViews);
        } catch (Exception ignore) {
        }
    }

    /**
     * The size is kept as a string, with "1200" as the starting value, and is returned without
     * parsing.
     */
    public String getDownloadAlbumArtSize() {
        return downloadAlbumArtSize;
    }

	/*
	 * Holds the player's in-memory song lists and its playback and display settings as plain fields,
	 * and builds derived song lists from them. The visible list, tracks, is rebuilt from songList by
	 * filterVisibleSongs. The folder, search and duration queries all scan tracks, and the
	 * recent-history queries scan recentlyPlayed, so their results depend on those lists having been
	 * filled first. The list queries filter by a linear scan, sort by title, and then may re-sort by a
	 * stored order key. They catch every exception and return null or 0 instead of throwing.
	 */


	/**
	 * Implements the MediaPlayer error, seek-complete and completion callbacks and the audio-focus
	 * callback, so one instance can be registered directly as the listener for a player and for audio
	 * focus.
	 */
    /**
     * Visible songs read by the folder, search and duration queries. filterVisibleSongs replaces
     * this reference with a new list, so anything holding the old list does not see the rebuild.
     */
    ArrayList<Song> tracks;
    /**
     * Source list that filterVisibleSongs filters into tracks; it is only read here, never
     * changed.
     */
    ArrayList<Song> songList;
    /**
     * Deduplicated in place by removeDuplicateIds; the list object itself is kept, so other
     * holders see the change.
     */
    ArrayList<Long> unshuffledQueueIds;
    ArrayList<Long> queueIds;
    ArrayList<Long> favoriteIds;
    ArrayList<Song> favoritesList;
    /**
     * Each entry's start is looked up as a song id and its end is used as the time played, in
     * milliseconds, by getRecentlyPlayedSongs and findHistoryEntry.
     */
    ArrayList<TimeSpan> recentlyPlayed;
    ArrayList<Song> lastQueue;
    boolean resumeOnHeadset=false;
    int albumsListType=5;
    int artistAlbumsListType=5;

    /**
     * Returns the pausePlaybackOnHeadphoneOut flag, which starts as true.
     */
    public boolean isPausePlaybackOnHeadphoneOut() {
        return pausePlaybackOnHeadphoneOut;
    }
    /**
     * Returns the showSimpleSeekBar flag, which starts as false.
     */
    public boolean isShowSimpleSeekBar() {
        return showSimpleSeekBar;
    }

    /**
     * Collects the tracks whose album artist equals albumArtist exactly, matched case-sensitively, and
     * orders them by sortAlbumArtistSongs. It returns null instead of a list if anything throws.
     */
    public ArrayList getAlbumArtistSongs(String albumArtist){
        try {
            ArrayList<Song> songs = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getAlbumArtist().equals(albumArtist)) {
                    songs.add(tracks.get(i));
                }
            }

            final String order=sortAlbumArtistSongs;

            // Title order comes first so every key ends up with a defined base order.
            // Collections.sort is stable, so songs tied on a later key keep their relative title
            // order; for example, two songs from the same album stay A-to-Z by title under
            // "album".
            Collections.sort(songs, new Comparator<Song>() {
                public int compare(Song s1, Song s2) {
                    return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
                }
            });

            // Each key has a plain and an "_inverse" form; the inverse comparator swaps s1 and s2
            // to get descending order. Text keys compare upper-cased, so "abc" and "ABC" count as
            // ties.
            if(order.equals("name_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getTitle().toUpperCase().compareTo(s1.getTitle().toUpperCase());
                    }
                });
            }else if(order.equals("artist")){
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getArtistNames().toUpperCase().compareTo(s2.getArtistNames().toUpperCase());
                    }
                });
            }else if(order.equals("artist_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getArtistNames().toUpperCase().compareTo(s1.getArtistNames().toUpperCase());
                    }
                });
            }else if(order.equals("album_artist")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getAlbumArtist().toUpperCase().compareTo(s2.getAlbumArtist().toUpperCase());
                    }
                });
            }else if(order.equals("album_artist_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getAlbumArtist().toUpperCase().compareTo(s1.getAlbumArtist().toUpperCase());
                    }
                });
            }else if(order.equals("composer")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getComposer().toUpperCase().compareTo(s2.getComposer().toUpperCase());
                    }
                });
            }else if(order.equals("composer_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getComposer().toUpperCase().compareTo(s1.getComposer().toUpperCase());
                    }
                });
            }else if(order.equals("album")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getAlbum().toUpperCase().compareTo(s2.getAlbum().toUpperCase());
                    }
                });
            }else if(order.equals("album_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getAlbum().toUpperCase().compareTo(s1.getAlbum().toUpperCase());
                    }
                });
            }else if(order.equals("genre")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getGenre().toUpperCase().compareTo(s2.getGenre().toUpperCase());
                    }
                });
            }else if(order.equals("genre_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getGenre().toUpperCase().compareTo(s1.getGenre().toUpperCase());
                    }
                });
            }else if(order.equals("date")) {
                // Orders by the difference of the two modification times, cast to int, so older
                // files come first.
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s1.getDateAdded() - s2.getDateAdded());
                    }
                });
            }else if(order.equals("date_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDateAdded() - s1.getDateAdded());
                    }
                });
            }else if(order.equals("track_number")) {
                // Numeric keys (track number, year, duration) sort ascending by subtracting the
                // second value from the first.
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getTrackNumber() - s2.getTrackNumber();
                    }
                });
            }else if(order.equals("track_number_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getTrackNumber() - s1.getTrackNumber();
                    }
                });
            }else if(order.equals("year")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getYear() - s2.getYear();
                    }
                });
            }else if(order.equals("year_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getYear() - s1.getYear();
                    }
                });
            }else if(order.equals("duration")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s1.getDuration() - s2.getDuration());
                    }
                });
            }else if(order.equals("duration_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDuration() - s1.getDuration());
                    }
                });

            }else if(order.equals("file_name")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getFileName().toUpperCase().compareTo(s2.getFileName().toUpperCase());
                    }
                });
            }else if(order.equals("file_name_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getFileName().toUpperCase().compareTo(s1.getFileName().toUpperCase());
                    }
                });
            }
            // The list is newly built on each call, but its elements are the same Song objects
            // held in tracks.
            return songs;
        }catch(Exception e){
            return null;
        }
    }


    /**
     * Returns the pauseWhenVolumeMuted flag, which starts as false.
     */
    public boolean isPauseWhenVolumeMuted() {
        return pauseWhenVolumeMuted;
    }

    /**
     * Returns the showSleepTimerStatusOverAlbumArt flag, which starts as true.
     */
    public boolean isShowSleepTimerStatusOverAlbumArt() {
        return showSleepTimerStatusOverAlbumArt;
    }



    /**
     * Keeps the first occurrence of each id and preserves order; for example, [5, 3, 5, 7, 3]
     * becomes [5, 3, 7]. Each contains check is linear, so the work grows with the square of the
     * list length.
     */
    public void removeDuplicateIds() {
        try {
            ArrayList<Long> newIds = new ArrayList<Long>();
            for (int i = 0; i < unshuffledQueueIds.size(); i++) {
                if (!newIds.contains(unshuffledQueueIds.get(i))) {
                    newIds.add(unshuffledQueueIds.get(i));
                }
            }
            // Clearing and refilling, rather than assigning newIds, keeps the same list instance
            // that other code may hold.
            unshuffledQueueIds.clear();
            unshuffledQueueIds.addAll(newIds);

            // If the queue pass throws, unshuffledQueueIds has already been deduplicated and the queue
            // list is left as it was.
            newIds = new ArrayList<Long>();

            for (int i = 0; i < queueIds.size(); i++) {
                if (!newIds.contains(queueIds.get(i))) {
                    newIds.add(queueIds.get(i));
                }
            }
            queueIds.clear();
            queueIds.addAll(newIds);
        } catch (Exception e) {

        }
    }

    /**
     * The long argument cannot narrow to the int index overload, so it is boxed to Long and the
     * first equal id is removed, if present. The toast and listener notification run even when no
     * id matched.
     */
    public void removeFavorite(long id) {
        try {
            favoriteIds.remove(id);
            showToastMessage(getString(R.string.removed_from_favorites));
            notifyListenersPrepared();
        } catch (Exception e) {

        }
    }


    /**
     * Stores limit into albumsListType, which starts as 5.
     */
    public void setAlbumsListType(int limit) {

        albumsListType = limit;
    }



    /**
     * Stores the flag into loadAlbumArtsInLists.
     */
    public void setLoadAlbumArtsInLists(boolean load) {
        loadAlbumArtsInLists = load;
    }



    /**
     * Stores the flag into runningSongLabels.
     */
    public void setRunningSongLabels(boolean running) {
        runningSongLabels = running;
    }

    /**
     * Stores the flag into legacyMode.
     */
    public void setLegacyMode(boolean enabled) {
        legacyMode = enabled;
    }

    /**
     * Stores the flag into runMediaScannerOnStart.
     */
    public void setRunMediaScannerOnStart(boolean enabled) {
        runMediaScannerOnStart = enabled;
    }

    /**
     * Stores order into sortArtistAlbums.
     */
    public void setSortArtistAlbums(String order) {

        sortArtistAlbums = order;
    }


    /**
     * Stores limit into artistAlbumsListType, which starts as 5.
     */
    public void setArtistAlbumsListType(int limit) {
        artistAlbumsListType = limit;
    }

    /**
     * Rebuilds tracks from songList, dropping songs for which isInIgnoredFolder returns true for
     * their file path, as well as songs that are too short.
     */
    public void filterVisibleSongs() {
        try {
            // tracks is replaced before the loop, so if an exception stops the loop, tracks is
            // left holding only the songs added so far.
            tracks = new ArrayList<Song>();

            for (int i = 0; i < songList.size(); i++) {
                // Duration is integer-divided by 1000 and must be strictly greater than the
                // threshold. With hideShortFiles true and 15, a 15999 ms song gives 15 and is
                // dropped, while 16000 ms gives 16 and is kept. With the threshold at 0, any song
                // under 1000 ms is still dropped.
                if (!isInIgnoredFolder(songList.get(i).getFilePath())
                        && (songList.get(i).getDuration() / 1000) > (hideShortFiles ? shortFilesDuration : 0)) {
                    tracks.add(songList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * True when the file lies directly in one of the excluded folders, which ignoredFolders holds (one
     * folder path each, loaded from ignore_folders).
     */
    public boolean isInIgnoredFolder(String path) {
        try {
            return ignoredFolders.contains(path.substring(0, path.lastIndexOf("/")));
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns downloadArtistImageSize, a string that starts as "1200".
     */
    public String getDownloadArtistImageSize() {
        return downloadArtistImageSize;
    }


    /**
     * Sums the durations of the tracks whose parent directory (as returned by
     * getParentDirectoryWithSlash) starts with folder plus a slash. This includes subfolders but
     * not sibling names: for folder "/music", "/music/rock/" matches and "/music2/" does not.
     */
    public long getFolderDuration(String folder) {
        try {
            long duration = 0;

            for (int i = 0; i < tracks.size(); i++) {
                if (getParentDirectoryWithSlash(tracks.get(i).getFilePath()).startsWith(folder + "/")) {

                    duration += tracks.get(i).getDuration();

                }
            }
            return duration;
        }catch(Exception e){
            return 0;
        }
    }

    // Songs played within the last maxSpanRecentlyPlayed days, each marked with its play time
    public ArrayList getRecentlyPlayedSongs(){
        try {
            ArrayList<Song> songs = new ArrayList<Song>();
            for (int i = 0; i < recentlyPlayed.size(); i++) {
                Song s = findSongById(recentlyPlayed.get(i).getStart());
                // A song counts when at most maxSpanRecentlyPlayed days have passed since the
                // entry's end time. With the default of 10 days, a play 9 days ago (777,600,000
                // ms) is kept and one 11 days ago is not. Entries whose id finds no song are
                // skipped.
                if (s != null && (System.currentTimeMillis() - recentlyPlayed.get(i).getEnd()) <= (maxSpanRecentlyPlayed * 86400000L)) {
                    // The play time is written onto the Song object returned by findSongById. If
                    // one id appears several times, the same object may be added more than once,
                    // and it carries whichever time was set last.
                    s.setLastPlayed(recentlyPlayed.get(i).getEnd());
                    songs.add(s);
                }
            }
            return songs;
        }catch(Exception e){
            return null;
        }
    }

    /**
     * Returns the first history entry whose start equals the argument, or null. With no try block
     * here, a null recentlyPlayed throws to the caller.
     */
    public TimeSpan findHistoryEntry(long start) {
        for (int i = 0; i < recentlyPlayed.size(); i++) {
            if (recentlyPlayed.get(i).getStart() == start) {
                return recentlyPlayed.get(i);
            }
        }
        return null;
    }


    /**
     * Selects the tracks for which containsArtist(artist, splitArtists) holds, then orders them by
     * sortArtistSongs using the same title-first, stable re-sort scheme as getAlbumArtistSongs.
     */
    public ArrayList getArtistSongs(String artist) {
        try {
            ArrayList<Song> songs = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).containsArtist(artist, splitArtists)) {
                    songs.add(tracks.get(i));
                }
            }

            // The key is copied once, so a concurrent setSortArtistSongs does not change the order
            // partway through a call.
            final String order=sortArtistSongs;

            Collections.sort(songs, new Comparator<Song>() {
                public int compare(Song s1, Song s2) {
                    return s1.getTitle().toUpperCase().compareTo(s2.getTitle().toUpperCase());
                }
            });

            if(order.equals("name_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getTitle().toUpperCase().compareTo(s1.getTitle().toUpperCase());
                    }
                });
            }else if(order.equals("artist")){
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getArtistNames().toUpperCase().compareTo(s2.getArtistNames().toUpperCase());
                    }
                });
            }else if(order.equals("artist_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getArtistNames().toUpperCase().compareTo(s1.getArtistNames().toUpperCase());
                    }
                });
            }else if(order.equals("album_artist")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getAlbumArtist().toUpperCase().compareTo(s2.getAlbumArtist().toUpperCase());
                    }
                });
            }else if(order.equals("album_artist_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getAlbumArtist().toUpperCase().compareTo(s1.getAlbumArtist().toUpperCase());
                    }
                });
            }else if(order.equals("composer")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getComposer().toUpperCase().compareTo(s2.getComposer().toUpperCase());
                    }
                });
            }else if(order.equals("composer_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getComposer().toUpperCase().compareTo(s1.getComposer().toUpperCase());
                    }
                });
            }else if(order.equals("album")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getAlbum().toUpperCase().compareTo(s2.getAlbum().toUpperCase());
                    }
                });
            }else if(order.equals("album_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getAlbum().toUpperCase().compareTo(s1.getAlbum().toUpperCase());
                    }
                });
            }else if(order.equals("genre")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getGenre().toUpperCase().compareTo(s2.getGenre().toUpperCase());
                    }
                });
            }else if(order.equals("genre_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getGenre().toUpperCase().compareTo(s1.getGenre().toUpperCase());
                    }
                });
            }else if(order.equals("date")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s1.getDateAdded() - s2.getDateAdded());
                    }
                });
            }else if(order.equals("date_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDateAdded() - s1.getDateAdded());
                    }
                });
            }else if(order.equals("track_number")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getTrackNumber() - s2.getTrackNumber();
                    }
                });
            }else if(order.equals("track_number_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getTrackNumber() - s1.getTrackNumber();
                    }
                });
            }else if(order.equals("year")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getYear() - s2.getYear();
                    }
                });
            }else if(order.equals("year_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getYear() - s1.getYear();
                    }
                });
            }else if(order.equals("duration")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s1.getDuration() - s2.getDuration());
                    }
                });
            }else if(order.equals("duration_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDuration() - s1.getDuration());
                    }
                });

            }else if(order.equals("file_name")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s1.getFileName().toUpperCase().compareTo(s2.getFileName().toUpperCase());
                    }
                });
            }else if(order.equals("file_name_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getFileName().toUpperCase().compareTo(s1.getFileName().toUpperCase());
                    }
                });
            }
            // Returns the newly built list, or null from the catch below if filtering or sorting
            // throws.
            return songs;
        }catch(Exception e){
            return null;
        }
    }


    /**
     * Returns addToPlSongsListType, which starts as 2.
     */
    public int getAddToPlSongsListType(){
        return addToPlSongsListType;
    }

	/*
	 * Keeps the music library's track list, its most-played and playlist data, a set of user settings,
	 * and two equalizers inside an Android service. Callers ask it for filtered views:
	 * getSongsByComposer and getSongsByFolder scan tracks, copy the matches into a new list, sort it
	 * by title and then re-sort it by the key named in a stored sort string. Most other methods get or
	 * set one plain field, and the field each one touches is the field named in its body. applyPreset
	 * needs the equalizers, savedPresets, bandFrequencies, bandLevels and bandCount to be set up before
	 * it is called. The remove methods change shared lists, then show a toast and notify listeners.
	 */
    boolean autoPlayEnabled = true;
    int builtInPresetCount = 0;
    /**
     * The number of bands applyPreset walks; bandFrequencies, bandLevels and the preset's values
     * list must each hold at least this many entries. At 0, applyPreset changes no band.
     */
    int bandCount = 0;
    boolean notifiedStart = false, notifiedStop = false;
    /**
     * Written by setArtistSongsListType.
     */
    int artistSongsListType = 2;

    /**
     * Returns a new list of the tracks whose composer equals the argument exactly, with case
     * counted. Any exception, such as tracks being null or getComposer returning null, makes it
     * return null instead of a list.
     */
    public ArrayList getSongsByComposer(String composer) {
        try {
            ArrayList data2 = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getComposer().equals(composer)) {
                    data2.add(tracks.get(i));
                }
            }
            String order = sortComposerSongs;
            // Collections.sort is stable, so this title sort acts as the tie-breaker for any key
            // sort after it. For example, two tracks by artist "B" titled "b" and "A" come out as
            // "A" then "b" under "artist". Any unrecognised order keeps this result.
            Collections.sort(data2, new Comparator<Song>() {
                public int compare(Song arg0, Song arg1) {
                    // Both titles are upper-cased first, so case does not change the order:
                    // "apple" comes before "Banana".
                    return arg0.getTitle().toUpperCase().compareTo(arg1.getTitle().toUpperCase());
                }
            });
            // Each "_inverse" branch swaps the two arguments, which gives the descending form of
            // the same key.
            if (order.equals("name_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getTitle().toUpperCase().compareTo(arg0.getTitle().toUpperCase());
                    }
                });
            } else if (order.equals("artist")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getArtistNames().toUpperCase().compareTo(arg1.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("artist_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getArtistNames().toUpperCase().compareTo(arg0.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getAlbumArtist().toUpperCase().compareTo(arg1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getAlbumArtist().toUpperCase().compareTo(arg0.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("composer")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getComposer().toUpperCase().compareTo(arg1.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("composer_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getComposer().toUpperCase().compareTo(arg0.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("album")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getAlbum().toUpperCase().compareTo(arg1.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("album_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getAlbum().toUpperCase().compareTo(arg0.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("genre")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getGenre().toUpperCase().compareTo(arg1.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("genre_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getGenre().toUpperCase().compareTo(arg0.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("date")) {
                // Puts smaller getDateAdded values first, using the sign of the difference.
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg0.getDateAdded() - arg1.getDateAdded());
                    }
                });
            } else if (order.equals("date_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg1.getDateAdded() - arg0.getDateAdded());
                    }
                });
            } else if (order.equals("track_number")) {
                // The sign of the difference decides the order: track 3 against track 7 gives 3 -
                // 7 = -4, so track 3 comes first.
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg0.getTrackNumber()) - arg1.getTrackNumber();
                    }
                });
            } else if (order.equals("track_number_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg1.getTrackNumber()) - arg0.getTrackNumber();
                    }
                });
            } else if (order.equals("year")) {
                // Ascending by year, by the same subtraction used for track numbers: 1999 against
                // 2004 gives -5.
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg0.getYear()) - arg1.getYear();
                    }
                });
            } else if (order.equals("year_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg1.getYear()) - arg0.getYear();
                    }
                });
            } else if (order.equals("duration")) {
                // Shorter durations come first.
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg0.getDuration() - arg1.getDuration());
                    }
                });
            } else if (order.equals("duration_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg1.getDuration() - arg0.getDuration());
                    }
                });
            } else if (order.equals("file_name")) {
                // Compares file names with case ignored, in the same way as titles.
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getFileName().toUpperCase().compareTo(arg1.getFileName().toUpperCase());
                    }
                });
            } else if (order.equals("file_name_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getFileName().toUpperCase().compareTo(arg0.getFileName().toUpperCase());
                    }
                });
            }
            return data2;
        } catch (Exception e) {
            // Callers get null, not an empty list, when the scan or a sort throws.
            return null;
        }
    }

    public boolean isPlaySearchResults() {
        return playSearchResults;
    }

    public boolean isShowTrackLabelIcons() {
        return showTrackLabelIcons;
    }

    /**
     * Removes the item with the specified ID from the
     * list of most-played items.
     * @param id ID of the item to remove
     */
    public void removeMostPlayed(long id) {
        try {
            // Only the first matching entry is removed; the break stops the loop because removal
            // shifts later indices, and any other entries with the same id stay in the list.
            for (int i = 0; i < mostPlayed.size(); i++) {
                if (((TimeCounter) mostPlayed.get(i)).getTimeMillis() == id) {
                    mostPlayed.remove(i);
                    break;
                }
            }
            // The toast and the notification run even when no entry matched. If mostPlayed is null
            // the exception is swallowed, and neither of them runs.
            showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.removed_from_most_played));
            notifyListenersPrepared();
        } catch (Exception e) {

        }
    }

    /**
     * Stores the value in artistNameClickable and nothing else; no preference is written here.
     */
    public void setArtistNameClickable(boolean clickable) {
        this.artistNameClickable = clickable;
    }

    /**
     * Stores the value in loadArtistImagesInLists only.
     */
    public void setLoadArtistImagesInLists(boolean load) {
        this.loadArtistImagesInLists = load;
    }

    public void applyPreset(int position) {
        try {
            // A position at or past savedPresets.size() is ignored, and nothing changes.
            if (equalizer != null && equalizerAux != null && position < savedPresets.size()) {
                // Example: with builtInPresetCount at 5 and position 2, currentPreset becomes 7.
                currentPreset = builtInPresetCount + position;
                // The values list of the entry must have at least bandCount Integer items; a
                // shorter list throws partway through the loop.
                IntSeries genreData = getSavedPreset(position);
                for (int i = 0; i < bandCount; i++) {
                    bandLevels[i] = (Integer) genreData.getValues().get(i);
                    // If a later band throws, the earlier bands and currentPreset keep their new
                    // values, because the exception is swallowed and nothing is rolled back.
                    equalizer.setBandLevel(equalizer.getBand(bandFrequencies[i]), (short) bandLevels[i]);
                    equalizerAux.setBandLevel(equalizerAux.getBand(bandFrequencies[i]), (short) bandLevels[i]);
                }
            }
        } catch (Exception e) {

        }
    }

    public String getAlbumArtClickAction() {
        return this.albumArtClickAction;
    }

    public boolean isEqualizerEnabled() {
        return this.equalizerEnabled;
    }

    public int getRecentlyPlayedSongsListType() {
        return this.recentlyPlayedSongsListType;
    }

    /**
     * Returns a new list of the tracks whose parent directory, worked out from the file path,
     * equals the argument exactly. Any exception makes it return null.
     */
    public ArrayList getSongsByFolder(String folder) {
        try {
            ArrayList data2 = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                // The folder of each track is worked out again on every call; it is not cached
                // anywhere.
                String folderName = getParentDirectory(tracks.get(i).getFilePath());
                if (folderName.equals(folder)) {
                    data2.add(tracks.get(i));
                }
            }
            String order = sortFolderSongs;
            // The same stable title sort runs first, so each key order below falls back to title
            // order on ties.
            Collections.sort(data2, new Comparator<Song>() {
                public int compare(Song arg0, Song arg1) {
                    return arg0.getTitle().toUpperCase().compareTo(arg1.getTitle().toUpperCase());
                }
            });
            // The branches below mirror getSongsByComposer one for one, so changing a key in one
            // method means changing it in the other to keep the two views consistent.
            if (order.equals("name_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getTitle().toUpperCase().compareTo(arg0.getTitle().toUpperCase());
                    }
                });
            } else if (order.equals("artist")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getArtistNames().toUpperCase().compareTo(arg1.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("artist_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getArtistNames().toUpperCase().compareTo(arg0.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getAlbumArtist().toUpperCase().compareTo(arg1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getAlbumArtist().toUpperCase().compareTo(arg0.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("composer")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getComposer().toUpperCase().compareTo(arg1.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("composer_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getComposer().toUpperCase().compareTo(arg0.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("album")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getAlbum().toUpperCase().compareTo(arg1.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("album_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getAlbum().toUpperCase().compareTo(arg0.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("genre")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getGenre().toUpperCase().compareTo(arg1.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("genre_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getGenre().toUpperCase().compareTo(arg0.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("date")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg0.getDateAdded() - arg1.getDateAdded());
                    }
                });
            } else if (order.equals("date_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg1.getDateAdded() - arg0.getDateAdded());
                    }
                });
            } else if (order.equals("track_number")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg0.getTrackNumber()) - arg1.getTrackNumber();
                    }
                });
            } else if (order.equals("track_number_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg1.getTrackNumber()) - arg0.getTrackNumber();
                    }
                });
            } else if (order.equals("year")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg0.getYear()) - arg1.getYear();
                    }
                });
            } else if (order.equals("year_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) Integer.valueOf(arg1.getYear()) - arg0.getYear();
                    }
                });
            } else if (order.equals("duration")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg0.getDuration() - arg1.getDuration());
                    }
                });
            } else if (order.equals("duration_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return (int) (arg1.getDuration() - arg0.getDuration());
                    }
                });
            } else if (order.equals("file_name")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg0.getFileName().toUpperCase().compareTo(arg1.getFileName().toUpperCase());
                    }
                });
            } else if (order.equals("file_name_inverse")) {
                Collections.sort(data2, new Comparator<Song>() {
                    public int compare(Song arg0, Song arg1) {
                        return arg1.getFileName().toUpperCase().compareTo(arg0.getFileName().toUpperCase());
                    }
                });
            }
            // The returned list is freshly built, so changes to it do not reach tracks.
            return data2;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns the playing field.
     */
    public boolean isPlaybackActive() {
        return this.playing;
    }

    /**
     * Finds the playlist by name and removes the track with the given id from it. If the lookup
     * returns null, the exception is swallowed and no toast is shown.
     */
    public void removeFromPlaylist(String playlistName, long playlistID) {
        try {
            findPlaylist(playlistName).removeSong(playlistID);
            showToast(getApplicationContext(),
                    getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.removed_from_playlist), 0);
            // Runs only after the removal succeeds, so listeners refresh after the change.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Stores the value in artistSongsListType; the repeatMode field is left unchanged.
     */
    public void setArtistSongsListType(int type) {
        this.artistSongsListType = type;
    }

    /**
     * Stores the value in scannerMatchTitleAndArtist.
     */
    public void setScannerMatchTitleAndArtist(boolean match) {
        this.scannerMatchTitleAndArtist = match;
    }

    /**
     * Stores the value in sortComposerAlbums; sortFolderSongs, which getSongsByFolder reads, is
     * not touched.
     */
    public void setSortComposerAlbums(String order) {
        this.sortComposerAlbums = order;
    }

    /**
     * Returns albumArtSearchLimit, which defaults to 10.
     */
    public int getAlbumArtSearchLimit() {
        return this.albumArtSearchLimit;
    }

    /**
     * Returns fadeInOutDuration, which defaults to 2000.
     */
    public int getFadeInOutDuration() {
        return this.fadeInOutDuration;
    }

    /**
     * Returns repeatMode, which defaults to 0.
     */
    public int getRepeatMode() {
        return this.repeatMode;
    }

	/*
	 * Runs as an Android service that holds the music library, listening history, equalizer state and
	 * many display and playback preferences, and answers queries from the rest of the app. Library
	 * queries scan the tracks list and filter it by genre or year. They sort the hits by title, then
	 * re-sort them stably by a configurable key, so the key decides the order and title breaks ties.
	 * Equalizer calls push the same band levels to two Equalizer instances, either scaled from a
	 * stored preset or set one band at a time, and track currentPreset so that a manual change clears
	 * it. Removal methods update several lists in sequence and then call notifyListenersPrepared, and
	 * almost every method swallows exceptions and returns null or does nothing on failure.
	 */


	/**
	 * Receives MediaPlayer error, seek-complete and completion callbacks and audio focus changes
	 * through the listener interfaces it implements. Its state sits in package-visible fields that the
	 * getters and setters read and write directly, so any class in the package can also change those
	 * fields without going through a method.
	 */
    int folderSongsListType = 2;
    int artistsListType = 2;
    boolean useVolumeKeys = true;

    Toast mToast;
    int stateValue;
    Equalizer equalizer2;
    int albumViewType = 2;
    int searchAlbumsListType = 5;
    /**
     * Exclusive upper bound for the preset indexes that applyEqualizerPreset accepts.
     */
    int presetCount = 0;
    long lastPlayedId = -1L;

    /**
     * Returns a new list of every Track whose genre equals the argument exactly, case included,
     * sorted by sortGenreSongs. No match gives an empty list. Any exception, such as a track with
     * a null genre or a null tracks list, gives null instead.
     */
    public ArrayList getSongsByGenre(String genre) {
        try {
            ArrayList songs = new ArrayList();

            // A plain index loop that reads tracks and never changes it.
            for (int i = 0; i < this.tracks.size(); i++)
                if ((((Song) this.tracks.get(i)).getGenre()).equals(genre))

                    songs.add((Song) this.tracks.get(i));
            // The key is read once so the whole ladder below tests a single value. Because
            // sortOrder.equals is called on it, a null key throws and the method returns null.
            final String sortOrder = this.sortGenreSongs;

            // Sort by title first; the chosen order is then applied on top of it
            Collections.sort(songs, new Comparator() {
                // Titles are upper-cased before compareTo so that case does not decide the order:
                // "apple" and "Banana" compare as "APPLE" and "BANANA", which puts apple first.
                public int compareSongs(Song first, Song second) {
                    return first.getTitle().toUpperCase().compareTo(second.getTitle().toUpperCase());
                }

                // The raw Comparator hands over Objects, and this cast assumes every list element
                // is a Track.
                @Override
                public int compare(Object first, Object second) {
                    return compareSongs((Song) first, (Song) second);
                }
            });

            // Collections.sort is stable, so every branch below keeps the title order among tracks
            // with equal keys. For example, two tracks by one artist titled "Beta" and "alpha" end
            // up as alpha, then Beta, under "artist". At most one branch runs.
            if (sortOrder.equals("name_inverse"))
                Collections.sort(songs, new Comparator() {
                    // Reverses the title order by swapping the operands rather than negating the
                    // result; every _inverse branch works the same way.
                    public int compareSongs(Song first, Song second) {
                        return second.getTitle().toUpperCase().compareTo(first.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("artist"))
                Collections.sort(songs, new Comparator() {
                    // Compares the upper-cased getArtistNames values in ascending order.
                    public int compareSongs(Song first, Song second) {
                        return first.getArtistNames().toUpperCase().compareTo(second.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getArtistNames().toUpperCase().compareTo(first.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_artist"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased album artist in ascending order.
                    public int compareSongs(Song first, Song second) {
                        return first.getAlbumArtist().toUpperCase().compareTo(second.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getAlbumArtist().toUpperCase().compareTo(first.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("composer"))
                Collections.sort(songs, new Comparator() {
                    // The "composer" key orders by getComposer, which is also the value its _inverse
                    // branch reverses.
                    public int compareSongs(Song first, Song second) {
                        return first.getComposer().toUpperCase().compareTo(second.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("composer_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getComposer().toUpperCase().compareTo(first.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased album name, so all tracks of one album stay
                    // together, in title order.
                    public int compareSongs(Song first, Song second) {
                        return first.getAlbum().toUpperCase().compareTo(second.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getAlbum().toUpperCase().compareTo(first.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("genre"))
                Collections.sort(songs, new Comparator() {
                    // Within one genre query every genre here is equal, so this branch and its
                    // inverse leave the title order unchanged.
                    public int compareSongs(Song first, Song second) {
                        return first.getGenre().toUpperCase().compareTo(second.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("genre_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getGenre().toUpperCase().compareTo(first.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("date"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by getDateAdded; the sign of the cast difference decides which
                    // track comes first.
                    public int compareSongs(Song first, Song second) {
                        return (int) (first.getDateAdded() - second.getDateAdded());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("date_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (second.getDateAdded() - first.getDateAdded());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("track_number"))
                Collections.sort(songs, new Comparator() {
                    // Integer subtraction gives the sign: track 3 against track 7 returns -4, so
                    // track 3 comes first.
                    public int compareSongs(Song first, Song second) {
                        return first.getTrackNumber() - second.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("track_number_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getTrackNumber() - first.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("year"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by year; tracks from the same year keep their title order.
                    public int compareSongs(Song first, Song second) {
                        return first.getYear() - second.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("year_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getYear() - first.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("duration"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by getDuration, through the sign of the cast difference.
                    public int compareSongs(Song first, Song second) {
                        return (int) (first.getDuration() - second.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("duration_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (second.getDuration() - first.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("file_name"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased file name, so "a.mp3" and "B.mp3" sort as a.mp3,
                    // then B.mp3.
                    public int compareSongs(Song first, Song second) {
                        return first.getFileName().toUpperCase().compareTo(second.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("file_name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getFileName().toUpperCase().compareTo(first.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });

            // The list is new on every call, so callers may reorder or shrink it without touching
            // tracks.
            return songs;
        } catch (Exception e) {
            // Any failure in filtering or sorting comes back as null, never as an empty list, so
            // callers must tell the two cases apart.
            return null;
        }
    }


    /**
     * Reports prevButtonRestartsSong, which defaults to true.
     */
    public boolean isPrevButtonRestartsSong() {
        return this.prevButtonRestartsSong;
    }


    /**
     * Reports splitAlbums.
     */
    public boolean isSplitAlbums() {
        return this.splitAlbums;
    }


    /**
     * Removes at most one recently played entry, the first whose getStart equals id. It then shows
     * a toast and calls notifyListenersPrepared, and both of these run even when no entry matched.
     */
    public void removeFromRecentlyPlayed(long id) {

        try {
            for (int i = 0; i < this.recentlyPlayed.size(); i++)
                if (this.recentlyPlayed.get(i).getStart() == id) {
                    this.recentlyPlayed.remove(i);
                    // Stopping after the first removal means the loop never reads past a shifted
                    // index. Any later entries with the same id stay in the list.
                    break;
                }
            // Runs only if the loop finished without an exception; a null recentlyPlayed skips
            // both the toast and the notification.
            showToastMessage(MainService.this.getString(R.string.removed_from_recently_played));
            notifyListenersPrepared();

        } catch (Exception e) {
        }

    }


    /**
     * Stores value in artistsListType.
     */
    public void setArtistsListType(int value) {
        (this).artistsListType = value;
    }


    /**
     * Stores enabled in lyricsKeepScreenOn.
     */
    public void setLyricsKeepScreenOn(boolean enabled) {
        (this).lyricsKeepScreenOn = enabled;
    }


    /**
     * Stores value in searchAlbumsListType.
     */
    public void setSearchAlbumsListType(int value) {
        (this).searchAlbumsListType = value;
    }


    /**
     * Stores sortOrder in sortComposerSongs, not in artistSortKey.
     */
    public void setSortComposerSongs(String sortOrder) {
        (this).sortComposerSongs = sortOrder;
    }


    /**
     * Returns albumArtSecondText.
     */
    public String getAlbumArtSecondText() {
        return this.albumArtSecondText;
    }


    public int getFadeOnSeekDuration() {
        return this.fadeOnSeekDuration;
    }


    /**
     * Divides in float, so 75 gives 0.75 rather than the 0 that integer division would give.
     */
    public float getRightVolumeLevel() {
        return this.rightVolume / 100f;
    }


    /**
     * Returns a new list holding the songs of the Playlist that findPlaylist returns for name. If that
     * result is null, the NullPointerException is caught and null comes back.
     */
    public ArrayList getPlaylistSongs(String name) {
        try {
            ArrayList songs = new ArrayList();
            Playlist2 playlist = this.findPlaylist(name);
            // addAll fills a fresh list, so adding to or removing from the returned list leaves
            // the playlist's own list as it was.
            songs.addAll(playlist.getSongs());
            return songs;
        } catch (Exception e) {
        }
        return null;

    }


    public boolean hasMediaPlayer() {
        return this.mediaPlayer2 != null;
    }


    /**
     * Reports splitArtists.
     */
    public boolean isSplitArtists() {
        return this.splitArtists;
    }


    /**
     * Passes the same songs through five removal steps in a fixed order and then notifies
     * listeners. One shared try means an exception in any step skips the remaining steps and the
     * notification, and steps already done stay done.
     */
    public void removeTracks(ArrayList songs) {
        try {
            removeQueueItems(songs, false);
            (this).removeFromPlaylists(songs);
            (this).removeFromFavorites(songs);
            (this).removeFromVisibleTracks(songs);
            removeFromSongList(songs);
            // Listeners are notified once, after all removals, so they see only the final state.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }


    /**
     * Applies a preset to every band of both equalizers and records it as currentPreset. A preset
     * outside 0..builtInPresetCount-1, or a missing equalizer, leaves every field and both equalizers
     * unchanged.
     */
    public void applyEqualizerPreset(int preset) {

        try {
            // The empty statement for an out-of-range preset makes that case a no-op before
            // currentPreset is touched.
            if (this.equalizer != null && this.equalizerAux != null)
                if (preset < 0 || preset >= this.builtInPresetCount)
                    ;
                else {

                    // Set before the loop, because the loop reads eqPresets through currentPreset.
                    this.currentPreset = preset;

                    // Example: a preset value of 10 with a maximum level of 1500 gives 10 * 1500 /
                    // 15 = 1000. Multiplying before dividing keeps integer precision, since 10 /
                    // 15 on its own would be 0.
                    for (int band = 0; band < this.bandCount; band++) {
                        // Preset values are on a 0..15 scale, mapped onto the device's maximum band level
                        this.bandLevels[band] = (short) (((this).eqPresets[this.currentPreset][band] *
                                ((this).bandLevelRange[1])) / 15);
                        // Both equalizers get the same level. Each looks up its own band index
                        // from the shared frequency.
                        this.equalizer.setBandLevel(this.equalizer.getBand(this.bandFrequencies[band]),
                                (short) this.bandLevels[band]);
                        this.equalizerAux.setBandLevel(this.equalizerAux.getBand(this.bandFrequencies[band]),
                                (short) this.bandLevels[band]);

                    }
                }
        } catch (Exception e) {
        }


    }


    /**
     * Stores source in lyricsScreenPriority.
     */
    public void setLyricsScreenPriority(String source) {
        (this).lyricsScreenPriority = source;
    }


    /**
     * Stores enabled in searchAllFields.
     */
    public void setSearchAllFields(boolean enabled) {
        (this).searchAllFields = enabled;
    }


    /**
     * Stores sortOrder in artistSortKey.
     */
    public void setPlaylistSortOrder3(String sortOrder) {
        (this).artistSortKey = sortOrder;
    }


    /**
     * Returns albumArtSwipeDownAction, which defaults to "back".
     */
    public String getAlbumArtSwipeDownAction() {
        return this.albumArtSwipeDownAction;
    }


    /**
     * Returns fastForwardDuration, which defaults to 30.
     */
    public int getFastForwardDuration() {
        return this.fastForwardDuration;
    }


    /**
     * Returns null for an index outside 0..size-1 instead of letting get throw. There is no try
     * here, so a null savedPresets still throws NullPointerException to the caller.
     */
    public IntSeries getSavedPreset(int index) {
        if (index < 0 || index >= this.savedPresets.size())
            return null;
        else
            return (IntSeries) this.savedPresets.get(index);
    }

    /**
     * Filters and sorts like getSongsByGenre, but keeps tracks where getYear equals year and sorts
     * by sortYearSongs. The two comparator ladders are separate copies, so a new key must be added
     * to both.
     */
    public ArrayList getSongsByYear(int year) {

        try {
            ArrayList songs = new ArrayList();

            // Reads tracks by index and never changes it.
            for (int i = 0; i < this.tracks.size(); i++)
                if (((Song) this.tracks.get(i)).getYear() == year)

                    songs.add((Song) this.tracks.get(i));

            // Read once for the whole ladder; a null key makes equals throw, and the method then
            // returns null.
            final String sortOrder = this.sortYearSongs;

            // Sort by title first; the chosen order is then applied on top of it
            Collections.sort(songs, new Comparator() {
                public int compareSongs(Song first, Song second) {
                    return first.getTitle().toUpperCase().compareTo(second.getTitle().toUpperCase());
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareSongs((Song) first, (Song) second);
                }
            });

            // Stability of Collections.sort keeps the title order for ties in every branch below;
            // "name" and unknown keys run no branch.
            if (sortOrder.equals("name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getTitle().toUpperCase().compareTo(first.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getArtistNames().toUpperCase().compareTo(second.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getArtistNames().toUpperCase().compareTo(first.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getAlbumArtist().toUpperCase().compareTo(second.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getAlbumArtist().toUpperCase().compareTo(first.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("composer"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getComposer().toUpperCase().compareTo(second.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("composer_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getComposer().toUpperCase().compareTo(first.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getAlbum().toUpperCase().compareTo(second.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("album_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getAlbum().toUpperCase().compareTo(first.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("genre"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getGenre().toUpperCase().compareTo(second.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("genre_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getGenre().toUpperCase().compareTo(first.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("date"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (first.getDateAdded() - second.getDateAdded());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("date_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (second.getDateAdded() - first.getDateAdded());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("track_number"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getTrackNumber() - second.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("track_number_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getTrackNumber() - first.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("year"))
                Collections.sort(songs, new Comparator() {
                    // Within one year query every year is equal, so "year" and "year_inverse" both
                    // keep the title order.
                    public int compareSongs(Song first, Song second) {
                        return first.getYear() - second.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("year_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getYear() - first.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("duration"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (first.getDuration() - second.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("duration_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return (int) (second.getDuration() - first.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("file_name"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return first.getFileName().toUpperCase().compareTo(second.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });
            else if (sortOrder.equals("file_name_inverse"))

                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song first, Song second) {
                        return second.getFileName().toUpperCase().compareTo(first.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Song) first, (Song) second);
                    }
                });

            // A new list on every call, independent of tracks.
            return songs;
        } catch (Exception e) {
        }
        // Reached only after a caught exception, so null means failure and an empty list means no
        // track from that year.
        return null;

    }


    /**
     * Tests for null first, so it returns false while no player exists.
     */
    public boolean isPlaying() {
        return this.mediaPlayer != null && this.mediaPlayer.isPlaying();
    }


    /**
     * Reports startPlaybackOnAppStart.
     */
    public boolean isStartPlaybackOnAppStart() {
        return this.startPlaybackOnAppStart;
    }


    /**
     * ArrayList.removeAll drops every occurrence of every element equal to one in songs. A null
     * favoriteIds or null songs throws, and the exception is swallowed.
     */
    public void removeFromFavorites(ArrayList songs) {
        try {
            favoriteIds.removeAll(songs);
        } catch (Exception e) {
        }
    }


    /**
     * Sets one band to level on both equalizers, stores it in bandLevels and sets currentPreset to
     * -1, but only when both equalizers exist.
     */
    public void setBandLevel(int band, int level) {


        try {
            if (this.equalizer != null && this.equalizerAux != null) {
                // The band must lie in 0..bandCount-1 and the level within bandLevelRange. With a
                // range of -1500..1500, for example, a level of 2000 is not sent to either
                // equalizer.
                if ((band >= 0 && band < this.bandCount) &&
                        level >= (this).bandLevelRange[0] && level <= (this).bandLevelRange[1])

                {
                    // The int level is cast to short; the range check keeps it within the device's
                    // bounds.
                    this.equalizer.setBandLevel(this.equalizer.getBand(this.bandFrequencies[band]), (short) level);
                    this.equalizerAux.setBandLevel(this.equalizerAux.getBand(this.bandFrequencies[band]), (short) level);

                }

                // Runs after the range check whatever its result. A band outside the array throws
                // here, the catch swallows it, and currentPreset keeps its earlier value.
                this.bandLevels[band] = level;

                // A manual change means no preset is active any more
                this.currentPreset = -1;
            }
        } catch (Exception e) {
        }
    }


    /**
     * Stores value in lyricsSecondText.
     */
    public void setLyricsSecondText(String value) {
        (this).lyricsSecondText = value;
    }

	/*
	 * A bound Android service that keeps the player's library, queue and settings in memory as shared
	 * mutable fields and gives the screens get/set access to them. Library state is held as lists of
	 * songs, albums, folders and playlists, and song ids are resolved back to Song objects through
	 * findSongById. The queue is held twice, as queueIds and unshuffledQueueIds, and every queue edit here
	 * changes both lists together. Volume, balance and bass boost are mixed into the player through
	 * setStereoVolume and two BassBoost effects. Most mutators end by calling notifyListenersPrepared
	 * so that bound screens re-read the state, and they swallow any exception, so a failed call just
	 * leaves the state as it was when the exception hit.
	 */
    String statusText;
    SharedPreferences playbackPrefs;
    SharedPreferences.Editor playbackPrefsEditor;
    ArrayList visibleTracks;
    long lastSongId = 0L;
    String appTag = "PowerAudioPlus";
    Uri artUri = null;
    int pendingAction = 0;
    boolean markListEnd = true;
    boolean loadBackgrounds = true;
    boolean showAllTracksCategoryOnHomeWindow = true;
    boolean showArtistsCategoryOnHomeWindow = true;
    boolean showFoldersCategoryOnHomeWindow = true;
    boolean showFoldersHierarchyCategoryOnHomeWindow = true;
    boolean showAlbumArtistsCategoryOnHomeWindow = true;

    // strings
    String rootDir = "";
    String exportPath = "";
    String backupDir = "";
    String cacheDir = "";
    String tempDir = "";
    String sortAlbumSongs = "name";
    String sortPlaylistSongs = "name";

    //int
    int songsListType = 2;
    int genresListType = 2;
    int unreadPlaylistsListType = 2;
    int genreSongsListType = 2;
    int playlistSongsListType = 2;
    int queueListType = 2;
    int searchListType = 2;
    int albumsGridSpan = 5;
    int artistsGridSpan = 5;
    int genresGridSpan = 5;
    int foldersGridSpan = 5;
    int playlistsGridSpan = 5;
    int albumArtistsListType = 2;
    int favoritesListType = 2;
    int historyListType = 2;
    int recentlyAddedListType = 2;
    int mostPlayedListType = 2;
    int recentlyPlayedListType = 2;

    public void setFavoritesListType(int type) {
        favoritesListType = type;
    }

    public void setSortGenres(String s) {
        sortGenres = s;
    }

    public String getAlbumArtSwipeLeftRightAction() {
        return albumArtSwipeLeftRightAction;
    }

    public ArrayList getFavoriteIds() {
        return favoriteIds;
    }

    /**
     * Linear search by exact name; returns the first match, so a duplicate name hides any later
     * series, and null when no series matches.
     */
    public IntSeries findIntSeries(String name) {
        for (int i = 0; i < savedPresets.size(); i++) {
            if (((IntSeries) savedPresets.get(i)).getName().equals(name)) {
                return (IntSeries) savedPresets.get(i);
            }
        }
        return null;
    }

    public String getTagsReader() {
        return tagsReader;
    }

    public boolean isQueueTitleClickable() {
        return queueTitleClickable;
    }

    public boolean isStartPlaybackOnBluetoothIn() {
        return startPlaybackOnBluetoothIn;
    }

    /**
     * Removes the songs from songList (all songs). At most one song goes for each id, because the inner loop breaks after a removal, which
     * also keeps index i valid after remove(i). Target must hold Long values; a cast failure is
     * swallowed and leaves only the removals made so far.
     */
    public void removeFromSongList(ArrayList target) {
        try {
            for (int j = 0; j < target.size(); j++) {
                for (int i = 0; i < songList.size(); i++) {
                    if (songList.get(i).getId() == ((Long) target.get(j)).longValue()) {
                        songList.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Values outside 0..1000, or a missing effect, leave both effects and bassBoostLevel
     * unchanged. Strength 0 disables both effects; for example 500 enables both and sets each to
     * 500.
     */
    public void setBassBoostStrength(short strength) {
        try {
            AudioEffect effect = bassBoost;
            if (effect != null && secondBassBoost != null && strength >= 0 && strength <= 1000) {
                bassBoostLevel = strength;
                effect.setEnabled(strength != 0);
                secondBassBoost.setEnabled(bassBoostLevel != 0);
                bassBoost.setStrength(strength);
                secondBassBoost.setStrength(strength);
            }
        } catch (Exception e) {
        }
    }

    public void setLyricsTextSize(int size) {
        lyricsTextSize = size;
    }

    public void setSearchRelatedText(boolean b) {
        searchRelatedText = b;
    }

    public void setSortArtists(String s) {
        sortArtists = s;
    }

    public String getAlbumArtSwipeUpAction() {
        return albumArtSwipeUpAction;
    }

    public int getFolderSongsListType() {
        return folderSongsListType;
    }

    /**
     * Index form of findIntSeries: the position of the first series with this name, or -1 when
     * none matches.
     */
    public int indexOfIntSeries(String name) {
        for (int i = 0; i < savedPresets.size(); i++) {
            if (((IntSeries) savedPresets.get(i)).getName().equals(name)) {
                return i;
            }
        }
        return -1;
    }

    public long getLastSongId() {
        return lastSongId;
    }

    public boolean isReadAlbumArtsFromFilePaths() {
        return readAlbumArtsFromFilePaths;
    }

    public boolean isStartPlaybackOnBluetoothInBg() {
        return startPlaybackOnBluetoothInBg;
    }

    /**
     * Calls removeSong on every playlist for every id, so the cost is playlists times ids; an
     * exception stops the remaining removals without rolling back earlier ones.
     */
    public void removeFromPlaylists(ArrayList target) {
        try {
            for (int i = 0; i < playlists.size(); i++) {
                for (int j = 0; j < target.size(); j++) {
                    ((Playlist2) playlists.get(i)).removeSong((Long) target.get(j));
                }
            }
        } catch (Exception e) {
        }
    }

    public void setCancelShuffleOnPlayCategory(boolean b) {
        cancelShuffleOnPlayCategory = b;
    }

    public void setMaxSpanRecentlyPlayed(int span) {
        maxSpanRecentlyPlayed = span;
    }

    public void setSortAlbumSongs(String s) {
        sortAlbumSongs = s;
    }

    public int getArtistsGridSpan() {
        return artistsGridSpan;
    }

    /**
     * Resolves each favorite id through findSongById and skips ids that resolve to null, so the
     * result can be shorter than favoriteIds. Returns null, not an empty list, if anything throws,
     * for example when favoriteIds is unset.
     */
    public ArrayList getFavoriteSongs() {
        try {
            ArrayList songs = new ArrayList<>();
            ArrayList ids = getFavoriteIds();
            for (int i = 0; i < ids.size(); i++) {
                Song song = findSongById((Long) ids.get(i));
                if (song != null) {
                    songs.add(song);
                }
            }
            return songs;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns null for an out-of-range index instead of throwing.
     */
    public String getIntSeriesName(int index) {
        if (index >= 0 && index < savedPresets.size()) {
            return ((IntSeries) savedPresets.get(index)).getName();
        }
        return null;
    }

    /**
     * A track counts when the string from getParentDirectoryWithSlash for its path starts with
     * folderPath plus "/". Nested subfolders are therefore counted, while for "/a/Music" a sibling
     * "/a/Music2" is not. Returns 0 on any exception.
     */
    public int countSongsInFolder(String folderPath) {
        int i = 0;
        int count = 0;
        try {
            for (; i < tracks.size(); i++) {
                if (getParentDirectoryWithSlash(tracks.get(i).getFilePath()).startsWith(folderPath + "/")) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public boolean isReadEmbeddedAlbumArts() {
        return readEmbeddedAlbumArts;
    }

    public boolean isStartPlaybackOnHeadphoneIn() {
        return startPlaybackOnHeadphoneIn;
    }

    /**
     * removeAll drops every occurrence of each id from both lists. If the current song was among
     * them, resumeOrPlay runs first while playing is still true, and only then are the current id
     * and position cleared and the notification refreshed. Pass refresh false when the caller will
     * notify listeners itself.
     */
    public void removeQueueItems(ArrayList ids, boolean refresh) {
        try {
            queueIds.removeAll(ids);
            unshuffledQueueIds.removeAll(ids);
            if (ids.contains(currentSongId)) {
                if (playing) {
                    pausePlayback();
                }
                currentSongId = -1L;
                lastPosition = 0L;
                showNotification(false);
            }
            if (refresh) {
                notifyListenersPrepared();
            }
        } catch (Exception e) {
        }
    }

    public void setMarkListEnd(boolean b) {
        markListEnd = b;
    }

    /**
     * Stores the new overall level and reapplies the current left and right balance factors.
     */
    public void setVolume(int progress) {
        maxVolume = progress;
        setStereoVolume(progress, leftVolume, rightVolume);
    }

    /**
     * The visible list is refiltered before listeners are told, so screens read the
     * already-filtered list.
     */
    public void setShortFilesDuration(int seconds) {
        try {
            shortFilesDuration = seconds;
            filterVisibleSongs();
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public void setSortFolders(String s) {
        sortFolders = s;
    }

    public int getSongsListType() {
        return songsListType;
    }

    public int getAlbumArtistsListType() {
        return albumArtistsListType;
    }

    public int getIntSeriesCount() {
        return savedPresets.size();
    }

    /**
     * -1 signals that the list could not be read, which keeps it distinct from an empty order of
     * 0.
     */
    public int getPlayOrderCount() {
        try {
            return unshuffledQueueIds.size();
        } catch (Exception e) {
            return -1;
        }
    }

    public boolean isReadTagsFromFilePaths() {
        return readTagsFromFilePaths;
    }

    /**
     * Passes the parent directory of path to hasFolder, so a file path answers whether its folder
     * is known.
     */
    public boolean hasFolderOf(String path) {
        return hasFolder(getParentDirectory(path));
    }

    /**
     * Same single-match-per-id removal as removeFromSongList (which works on songList, the whole
     * library), here on tracks, the visible list.
     */
    public void removeFromVisibleTracks(ArrayList target) {
        try {
            for (int j = 0; j < target.size(); j++) {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getId() == ((Long) target.get(j)).longValue()) {
                        tracks.remove(i);
                        break;
                    }
                }
            }
        } catch (Exception e) {
        }
    }

    public void setLoadBackgrounds(boolean b) {
        loadBackgrounds = b;
    }

    public void setMinCountMostlyPlayed(int minCount) {
        minCountMostlyPlayed = minCount;
    }

    public void setShowAddTracksButtonInPlaylists(boolean b) {
        showAddTracksButtonInPlaylists = b;
    }

    public int getRecentlyPlayedListType() {
        return recentlyPlayedListType;
    }

    public int getAlbumsListType() {
        return albumsListType;
    }

    public int getFoldersGridSpan() {
        return foldersGridSpan;
    }

    /**
     * Order-preserving form of getFavoriteSongs for unshuffledQueueIds: ids that do not resolve are
     * skipped, and null is returned on failure.
     */
    public ArrayList getPlayOrderSongs() {
        try {
            ArrayList songs = new ArrayList<>();
            for (int i = 0; i < unshuffledQueueIds.size(); i++) {
                Song song = findSongById(unshuffledQueueIds.get(i));
                if (song != null) {
                    songs.add(song);
                }
            }
            return songs;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isRemoveDuplicateEntries() {
        return removeDuplicateEntries;
    }

    /**
     * Exact string equality, so a trailing slash or different case does not match; false also when
     * ignoredFolders (the excluded folders) is unset.
     */
    public boolean hasFolder(String folder) {
        int i = 0;
        try {
            for (; i < ignoredFolders.size(); i++) {
                if (((String) ignoredFolders.get(i)).equals(folder)) {
                    return true;
                }
            }
        } catch (Exception e) {
        }
        return false;
    }

    /**
     * Removes the first occurrence from each list; Long.valueOf forces the remove(Object) overload
     * rather than remove(int index). The current-song reset follows the same order as
     * removeQueueItems.
     */
    public void removeSongFromQueue(long songId, boolean refresh) {
        try {
            queueIds.remove(Long.valueOf(songId));
            unshuffledQueueIds.remove(Long.valueOf(songId));
            if (songId == currentSongId) {
                if (playing) {
                    pausePlayback();
                }
                currentSongId = -1L;
                lastPosition = 0L;
                showNotification(false);
            }
            if (refresh) {
                notifyListenersPrepared();
            }
        } catch (Exception e) {
        }
    }

    public void setCancelShuffleOnQueueChange(boolean b) {
        cancelShuffleOnQueueChange = b;
    }

    public void setGenresListType(int type) {
        genresListType = type;
    }

    public void setShowAdditionalButtonsOverAlbumArt(boolean b) {
        showAdditionalButtonsOverAlbumArt = b;
    }

    public void setSortPlaylistSongs(String s) {
        sortPlaylistSongs = s;
    }

    /**
     * The sleep timer is stopped along with the queue, and listeners are notified last so they see
     * the queue and current song already cleared.
     */
    public void clearQueue() {
        try {
            queueIds.clear();
            unshuffledQueueIds.clear();
            pauseOrStopPlayback();
            currentSongId = -1L;
            lastPosition = 0L;
            showNotification(false);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public String getAlbumArtsReader() {
        return albumArtsReader;
    }

    public int getHistoryListType() {
        return historyListType;
    }

    public int getFavoritesListType() {
        return favoritesListType;
    }

    public int getVisualizerStyle() {
        return visualizerStyle;
    }

    public boolean isRemoveEmptyEntries() {
        return removeEmptyEntries;
    }

    /**
     * Reports false instead of throwing when favoriteIds is unset.
     */
    public boolean isFavorite(long id) {
        try {
            return favoriteIds.contains(id);
        } catch (Exception e) {
            return false;
        }
    }

    /**
     * A name collision is reported and ends the call before anything changes. Otherwise the
     * playlist gets the new name and the path playlistsDir + newName. If oldName is not found the
     * exception is swallowed, with no message and no refresh.
     */
    public void renamePlaylist(String oldName, String newName) {
        try {
            if (findPlaylist(newName) != null) {
                showToast(getApplicationContext(),
                        getResources()
                        .getString(power.amp.musicplayer.pi.audioplayer.R.string.playlist_with_this_name_already_exists),
                        0);
                return;
            }
            findPlaylist(oldName).setNameAndDescription(newName, playlistsDir + newName);
            showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.renamed_successfully));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    // negative values lower rightVolume, positive values lower leftVolume
    public void setBalance(int progress) {
        try {
            // Examples: -30 gives left 100 and right 70; 40 gives left 60 and right 100. Values
            // outside -100..100 keep the previous factors but still reapply them.
            if (progress >= -100 && progress <= 100) {
                if (progress == 0) {
                    leftVolume = 100;
                    rightVolume = 100;
                } else if (progress < 0) {
                    leftVolume = 100;
                    rightVolume = progress + 100;
                } else if (progress > 0) {
                    rightVolume = 100;
                    leftVolume = 100 - progress;
                }
            }
            setStereoVolume(maxVolume, leftVolume, rightVolume);
        } catch (Exception e) {
        }
    }

    public void setOnlineLyricsType(String s) {
        onlineLyricsType = s;
    }

    public void setShowAlbumArtistsCategory(boolean b) {
        showAlbumArtistsCategoryOnHomeWindow = b;
    }

    public void setSortGenreSongs(String s) {
        sortGenreSongs = s;
    }

    /**
     * The message and refresh happen even when the id was already a favorite; the contains check
     * only prevents a duplicate entry.
     */
    public void addFavorite(long id) {
        try {
            if (!favoriteIds.contains(id)) {
                favoriteIds.add(Long.valueOf(id));
            }
            showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.added_to_favorites));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * With splitAlbums on, both name and artist must match, so albums with the same name by
     * different artists stay separate. Otherwise the first album with that name is returned
     * whatever its artist.
     */
    public Album findAlbum(String album, String artist) {
        boolean split = splitAlbums;
        int i = 0;
        if (split) {
            for (; i < albums.size(); i++) {
                if (album.equals(((Album) albums.get(i)).getName()) && artist.equals(((Album) albums.get(i)).getArtist())) {
                    return (Album) albums.get(i);
                }
            }
        } else {
            for (; i < albums.size(); i++) {
                if (album.equals(((Album) albums.get(i)).getName())) {
                    return (Album) albums.get(i);
                }
            }
        }
        return null;
    }

    public int getGenresGridSpan() {
        return genresGridSpan;
    }

    public int getAlbumSongsListType() {
        return albumSongsListType;
    }

    public short getVirtualizerLevel() {
        return virtualizerLevel;
    }

    public boolean isResumeOnAudioFocusGain() {
        return resumeOnAudioFocusGain;
    }

    public boolean isTotalTimeClickable() {
        return totalTimeClickable;
    }

    /**
     * If getSavedPreset returns null nothing is renamed, but the success message is still shown.
     */
    public void renameIntSeries(String name, int index) {
        try {
            if (getSavedPreset(index) != null) {
                getSavedPreset(index).setName(name);
            }
            showToastMessage(getString(power.amp.musicplayer.pi.audioplayer.R.string.renamed_successfully));
        } catch (Exception e) {
        }
    }

    public void setCloseAppOnBackPress(boolean b) {
        closeAppOnBackPress = b;
    }

    public void setOpenPlayerScreenOnSongClick(boolean b) {
        openPlayerScreenOnSongClick = b;
    }

    public void setShowAlbumsCategory(boolean b) {
        showAlbumsCategory = b;
    }

    public void setSortFolderSongs(String s) {
        sortFolderSongs = s;
    }

    /**
     * Adds the Song that findSongById returns for the id, only when the playlist does not already
     * contain that id; the message and refresh run either way.
     */
    public void addToPlaylist(String playlistName, long songId) {
        try {
            Playlist2 playlist = findPlaylist(playlistName);
            if (!playlist.containsSongId(songId)) {
                playlist.addSong(findSongById(songId));
            }
            showToast(getApplicationContext(), getString(power.amp.musicplayer.pi.audioplayer.R.string.added_to_playlist), 0);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public int getGenreSongsListType() {
        return genreSongsListType;
    }

    public int getArtistsListType() {
        return artistsListType;
    }

    /**
     * Any playbackMode other than 1 or 2 yields 0.
     */
    public int getPlaybackIndex() {
        int mode = playbackMode;
        if (mode == 1) {
            return currentIndex;
        }
        if (mode == 2) {
            return historyIndex;
        }
        return 0;
    }

    public int getPlaylistsGridSpan() {
        return playlistsGridSpan;
    }

    public boolean isResumePlaybackOnBluetoothIn() {
        return resumePlaybackOnBluetoothIn;
    }

    /**
     * Checks only the active network for a Wi-Fi transport; false when there is no active network,
     * no capabilities, or an exception.
     */
    public boolean isOnWifi() {
        boolean onWifi = false;
        try {
            ConnectivityManager cm = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(cm.getActiveNetwork());
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_WIFI)) {
                onWifi = true;
            }
        } catch (Exception e) {
        }
        return onWifi;
    }

    /**
     * Restores the same defaults as the field initializers; it does not write preferences or
     * notify listeners.
     */
    public void resetAlbumArtSettings() {
        try {
            albumArtSecondText = "artist";
            downloadAlbumArtSize = "1200";
            albumArtSearchLimit = 10;
            downloadAlbumArtWifiOnly = false;
            readEmbeddedAlbumArts = true;
            downloadAlbumArtsOnStart = false;
            albumArtsReader = "j_audio_tagger";
        } catch (Exception e) {
        }
    }

    public void setCloseAppOnNotificationSwipe(boolean b) {
        closeAppOnNotificationSwipe = b;
    }

    public void setPlaylistSongsListType(int type) {
        plSongsListType = type;
    }

    public void setShowAllTracksCategory(boolean b) {
        showAllTracksCategoryOnHomeWindow = b;
    }

    public void setSortArtistSongs(String s) {
        sortArtistSongs = s;
    }

    /**
     * Removing the song first moves an already-queued song to the end. The current song is exempt,
     * so it keeps its place and the contains checks stop it from being added twice. Listeners are
     * not notified here.
     */
    public void enqueueLast(long songId) {
        try {
            if (songId != currentSongId) {
                removeSongFromQueue(songId, false);
            }
            if (!queueIds.contains(songId)) {
                queueIds.add(Long.valueOf(songId));
            }
            if (!unshuffledQueueIds.contains(songId)) {
                unshuffledQueueIds.add(Long.valueOf(songId));
            }
            isQueueModified = true;
            showToast(getApplicationContext(),
                    getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.added_to_queue_last), 0);
        } catch (Exception e) {
        }
    }

    /**
     * Rebuilds the shared albums field from every track before counting, so album grouping follows
     * splitAlbums through findAlbum and replaces any earlier album list. It then counts albums
     * with a track under folderPath plus "/", returning 0 on failure.
     */
    public int countAlbumsInFolder(String folderPath) {
        try {
            albums = new ArrayList<>();
            for (int i = 0; i < tracks.size(); i++) {
                Song song = tracks.get(i);
                if (findAlbum(song.getAlbum(), song.getComposer()) != null) {
                    findAlbum(song.getAlbum(), song.getComposer()).addTrack(song);
                } else {
                    Album album = new Album(song.getAlbumId(), song.getAlbum(), song.getComposer());
                    album.addTrack(song);
                    albums.add(album);
                }
            }
            int count = 0;
            for (int i = 0; i < albums.size(); i++) {
                if (((Album) albums.get(i)).hasTrackInFolder(folderPath + "/")) {
                    count++;
                }
            }
            return count;
        } catch (Exception e) {
            return 0;
        }
    }

    public int getRecentlyAddedListType() {
        return recentlyAddedListType;
    }

    public int getShortFilesDuration() {
        return shortFilesDuration;
    }

    public int getArtistSongsListType() {
        return artistSongsListType;
    }

    public boolean isResumePlaybackOnHeadphoneIn() {
        return resumePlaybackOnHeadphoneIn;
    }

    /**
     * A stored "language" other than "system" is applied as is; otherwise the first locale of the
     * system configuration supplies the language code.
     */
    public void applyLanguage() {
        try {
            String lang = prefs.getString("language", "system");
            if (!lang.equals("system")) {
                setAppLocale(this, lang);
            } else {
                setAppLocale(this, ConfigurationCompat.getLocales(Resources.getSystem().getConfiguration()).get(0).getLanguage());
            }
        } catch (Exception e) {
        }
    }

    /**
     * Restores the artist-image defaults from the field initializers, without persisting them.
     */
    public void resetArtistImageSettings() {
        try {
            downloadArtistImageWifiOnly = false;
            downloadArtistImageSize = "1200";
            downloadArtistImagesOnStart = false;
        } catch (Exception e) {
        }
    }

    public void setCloseAppOnSleepTimer(boolean b) {
        closeAppOnSleepTimer = b;
    }

    public void setPauseOnAudioFocusLoss(boolean b) {
        pauseOnAudioFocusLoss = b;
    }

    public void setShowArtistsCategory(boolean b) {
        showArtistsCategoryOnHomeWindow = b;
    }

    public void setSortSongs(String s) {
        sortSongs = s;
    }

    /**
     * Runs in two passes so that all the given songs are first removed and then appended in the
     * given order. Duplicates within the input are appended once; for example [5, 7, 5] appends 5
     * then 7. The current song keeps its queue position.
     */
    public void enqueueAllLast(long[] songIds) {
        int j = 0;
        try {
            for (; j < songIds.length; j++) {
                long songId = songIds[j];
                if (songId != currentSongId) {
                    removeSongFromQueue(songId, false);
                }
            }
            for (int i = 0; i < songIds.length; i++) {
                if (!queueIds.contains(songIds[i])) {
                    queueIds.add(Long.valueOf(songIds[i]));
                }
                if (!unshuffledQueueIds.contains(songIds[i])) {
                    unshuffledQueueIds.add(Long.valueOf(songIds[i]));
                }
            }
            isQueueModified = true;
            showToast(getApplicationContext(),
                    getResources().getString(power.amp.musicplayer.pi.audioplayer.R.string.added_to_queue_last), 0);
        } catch (Exception e) {
        }
    }

    public int getAlbumsGridSpan() {
        return albumsGridSpan;
    }

    /**
     * Array index i matches list index i; returns null if any element is not a Song or the list is
     * null.
     */
    public long[] toIdArray(ArrayList songs) {
        try {
            long[] ids = new long[songs.size()];
            for (int i = 0; i < songs.size(); i++) {
                ids[i] = ((Song) songs.get(i)).getId();
            }
            return ids;
        } catch (Exception e) {
            return null;
        }
    }

    /**
     * Returns -1 rather than 0 when the queue list cannot be read.
     */
    public int getQueueCount() {
        try {
            return queueIds.size();
        } catch (Exception e) {
            return -1;
        }
    }

    public int getMostPlayedListType() {
        return mostPlayedListType;
    }

	/*
	 * Runs the music player's background service: it loads the media library off the main thread,
	 * keeps the play queue and its shuffled twin, holds playback, fade and UI preferences, and drives
	 * the audio effects. reloadLibrary hands a LibraryLoader the current filters, then posts a
	 * QueueCopyTask back to the calling thread, which replaces the service's lists, applies any action
	 * requested during the load and refreshes listeners and the notification. The queue methods edit
	 * queueIds and unshuffledQueueIds together, inserting just after the positions from getQueueIndex and
	 * getUnshuffledQueueIndex. initAudioEffects builds each equalizer, bass boost and virtualizer twice,
	 * once per audio session id, so both sessions sound the same.
	 */

    /**
     * Task object kept by the service; nothing shown here reads or writes it.
     */
    SizedTask sizedTask;
    /**
     * Center frequency of each of the five bands, as reported by the equalizer in
     * initAudioEffects.
     */
    int[] bandCenterFreqs;
    BassBoost secondBassBoost;
    MediaPlayer playerA;
    /**
     * These flags are plain fields with no locking; reloadLibrary reads and writes them on the
     * thread its Handler is bound to.
     */
    boolean playerPrepared = false;
    boolean playbackStarted = false;
    long lastSeekEventTime = 0L;
    boolean libraryFilter = false;
    boolean isFirstSong = false;
    boolean scanFiles = false;
    boolean albumsColumnView = false;
    boolean sortDateAddedByYear = false;

    String scanProgressText = "";
    String currentAlbumArtPath = "";
    String albumPath = "";
    String genrePath = "";
    String lastComposer = "";
    String lastYear = "";
    int composerAlbumsListType = 5;

    /**
     * Returns at once if a load is already running, so overlapping calls do not start a second
     * loader. The loader thread does the slow work, and only the posted callback touches the
     * service's lists.
     */
    public void reloadLibrary() {
        try {
            if (isLoading) {
                return;
            }

            isLoading = true;

            // A no-argument Handler binds to the calling thread's Looper, so the callback runs
            // back on that thread; on a thread without a Looper the constructor throws and the
            // outer catch clears isLoading.
            final Handler handler = new Handler();

            new LibraryLoader(getApplicationContext(), ignoreFoldersFile, hideShortFiles,
                    shortFilesDuration, playlistsDir, favoritesFile, shuffleQueueFile, unshuffleQueueFile,
                    recentlyPlayedFile, mostPlayedFile, savedPresetsFile, removeDuplicateEntries, removeEmptyEntries) {
                @Override
                public void run() {
                    // These loader steps run in sequence on the loader's own thread, so any step
                    // may rely on the results of the steps before it.
                    loadExcludedFolders();
                    loadSongs();
                    loadPlaylists();
                    loadFavoriteIds();
                    loadQueues();
                    loadRecentlyPlayed();
                    loadMostPlayed();
                    loadSavedPresets();
                    saveLibraryEntries();

                    // The task receives the loader's results at construction; run() executes later
                    // on the Handler's thread, after the loader finishes.
                    handler.post(new QueueCopyTask(visibleSongs, allSongs, excludedFolders, playlists,
                            favoriteIds, shuffleQueueIds, mostPlayed, savedPresets, recentlyPlayed, unshuffleQueueIds) {
                        @Override
                        public void run() {
                            // Each list is swapped for a fresh ArrayList instead of being cleared,
                            // so any caller still holding the old list keeps its old contents.
                            MainService.this.songList = new ArrayList<>();
                            MainService.this.songList.addAll(allSongs);
                            MainService.this.tracks = new ArrayList<>();
                            MainService.this.tracks.addAll(visibleSongs);
                            MainService.this.ignoredFolders = new ArrayList<>();
                            MainService.this.ignoredFolders.addAll(excludedFolders);
                            MainService.this.loadedPlaylists = new ArrayList<>();
                            MainService.this.loadedPlaylists.addAll(playlists);
                            MainService.this.playlists = MainService.this.loadedPlaylists;
                            MainService.this.favoriteIds = new ArrayList<>();
                            MainService.this.favoriteIds.addAll(favoriteIds);
                            MainService.this.queueIds = new ArrayList<>();
                            MainService.this.queueIds.addAll(shuffleQueueIds);
                            MainService.this.unshuffledQueueIds = new ArrayList<>();
                            MainService.this.unshuffledQueueIds.addAll(unshuffleQueueIds);

                            MainService.this.recentlyPlayed = new ArrayList<>();
                            MainService.this.recentlyPlayed.addAll(recentlyPlayed);
                            MainService.this.mostPlayed = new ArrayList<>();
                            MainService.this.mostPlayed.addAll(mostPlayed);
                            MainService.this.savedPresets = new ArrayList<>();
                            MainService.this.savedPresets.addAll(savedPresets);

                            try {
                                // With no saved song id the resume position is reset to 0, so a
                                // stale position is never applied to another song.
                                currentSongId = prefs.getLong("cur_song_id", -1L);
                                if (currentSongId == -1L) {
                                    lastPosition = 0L;
                                }

                            } catch (Exception ignored) {
                            }
                            // run the action that was requested while the library was loading
                            try {
                                // Codes 1 and 5 resume when isPlaybackActive is false; 5 calls
                                // pauseOrStopPlayback otherwise, and 2 always does. Code 3 goes back
                                // and code 4 plays the next song. The code is reset even if no
                                // branch matches, so each request runs once.
                                if (pendingAction != 0) {
                                    if (pendingAction == 1) {
                                        if (!isPlaybackActive()) {
                                            resumePlayback();
                                        }
                                    } else if (pendingAction == 2) {
                                        pauseOrStopPlayback();
                                    } else if (pendingAction == 3) {
                                        skipBackOrPrevious();
                                    } else if (pendingAction == 4) {
                                        playNext();

                                    } else if (pendingAction == 5) {
                                        if (!isPlaybackActive()) {
                                            resumePlayback();
                                        } else {
                                            pauseOrStopPlayback();
                                        }
                                    }
                                    pendingAction = 0;
                                }

                            } catch (Exception ignored) {

                            }


                            try {
                                // Opened only after the library lists are filled, so the lookup
                                // can find the track; if loading throws, artUri is kept for the
                                // next load.
                                if (artUri != null) {
                                    loadTrackFromUri(artUri);
                                    artUri = null;
                                }
                            } catch (Exception ex) {

                            }

                            // Cleared before the listeners are told, so a listener that starts a
                            // reload from its callback is not turned away by the guard.
                            isLoading = false;


                            notifyListenersPrepared();
                            showNotification(isPlaybackActive());
                            if (runMediaScannerOnStart && !notifiedStart) {
                                notifiedStart = true;
                                scanStorageForMusic();
                            }
                            if (downloadArtistImagesOnStart && !notifiedStop) {
                                notifiedStop = true;
                                downloadArtistImages();
                            }
                        }
                    });
                }
            }.start();
        } catch (Exception ex) {
            // Only failures while setting up the load reach this catch; errors inside the loader
            // thread or the posted task do not.
            isLoading = false;
        }
    }

    /**
     * Sets every fade option back to the same value as its field initializer.
     */
    public void resetFadeOptions() {
        try {
            legacyMode = true;
            fadeInOut = true;
            crossFade = true;
            fadeOnSeek = true;
            crossFadeOnShuffleOnly = false;
            fadeInOutDuration = 2000;
            crossFadeDuration = 2000;
            fadeOnSeekDuration = 1500;

        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the value in composerAlbumsListType.
     */
    public void setComposerAlbumsListType(int value) {
        composerAlbumsListType = value;
    }

    /**
     * Stores the value in pauseOnAudioFocusLossSmall.
     */
    public void setPauseOnTransientFocusLoss(boolean value) {
        pauseOnAudioFocusLossSmall = value;
    }

    /**
     * Stores the value in showAudioInfo.
     */
    public void setShowAudioInfo(boolean value) {
        showAudioInfo = value;
    }

    /**
     * Stores the value in sortYearAlbums.
     */
    public void setSortYearAlbums(String value) {
        sortYearAlbums = value;
    }

    /**
     * Moves a song to play right after the current one in both queues. Other songs are first
     * passed to removeSongFromQueue so an existing entry is moved, not doubled, and the contains
     * checks stop duplicate inserts. The current song is skipped by both steps, so adding it only
     * sets the flag and shows the toast.
     */
    public void addToQueueNext(long i) {
        try {
            if (i != currentSongId) {
                removeSongFromQueue(i, false);
            }
            if (!queueIds.contains(i)) {
                // The long is boxed to Long for contains and add, which matches how getQueueSongs
                // reads the list back.
                queueIds.add(getQueueIndex() + 1, i);
            }
            if (!unshuffledQueueIds.contains(i)) {
                unshuffledQueueIds.add(getUnshuffledQueueIndex() + 1, i);
            }
            isQueueModified = true;
            showToast(getApplicationContext(), getResources().getString(R.string.added_to_queue_next),
                    Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns a sorted copy of tracks, or null if any comparison throws, for example on a null
     * field. The list is always sorted by title first. Collections.sort is stable, so each later
     * sort keeps title order among equal keys: with "artist", two songs by one artist stay in
     * title order. Values with no branch, including "name", leave the title order.
     */
    public ArrayList getSortedSongs() {
        try {
            final ArrayList list2 = new ArrayList();
            list2.addAll(tracks);
            Collections.sort(list2, new Comparator() {
                @Override
                public int compare(Object arg0, Object arg1) {
                    return ((Song) arg0).getTitle().toUpperCase()
                            .compareTo(((Song) arg1).getTitle().toUpperCase());
                }
            });
            if (sortSongs.equals("name_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getTitle().toUpperCase()
                                .compareTo(((Song) arg0).getTitle().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("artist")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getArtistNames().toUpperCase()
                                .compareTo(((Song) arg1).getArtistNames().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("artist_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getArtistNames().toUpperCase()
                                .compareTo(((Song) arg0).getArtistNames().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("album_artist")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getAlbumArtist().toUpperCase()
                                .compareTo(((Song) arg1).getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("album_artist_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getAlbumArtist().toUpperCase()
                                .compareTo(((Song) arg0).getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("composer")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getComposer().toUpperCase()
                                .compareTo(((Song) arg1).getComposer().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("composer_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getComposer().toUpperCase()
                                .compareTo(((Song) arg0).getComposer().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("album")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getAlbum().toUpperCase()
                                .compareTo(((Song) arg1).getAlbum().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("album_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getAlbum().toUpperCase()
                                .compareTo(((Song) arg0).getAlbum().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("genre")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getGenre().toUpperCase()
                                .compareTo(((Song) arg1).getGenre().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("genre_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getGenre().toUpperCase()
                                .compareTo(((Song) arg0).getGenre().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("date")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        // Date difference is a long cast to int to form the comparator result.
                        return (int) (((Song) arg0).getDateAdded() - ((Song) arg1)
                                .getDateAdded());
                    }
                });
            } else if (sortSongs.equals("date_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return (int) (((Song) arg1).getDateAdded() - ((Song) arg0)
                                .getDateAdded());
                    }
                });
            } else if (sortSongs.equals("track_number")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        // Ascending by track number; the "_inverse" branches swap the arguments to
                        // reverse the order.
                        return ((Song) arg0).getTrackNumber() - ((Song) arg1).getTrackNumber();
                    }
                });
            } else if (sortSongs.equals("track_number_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getTrackNumber() - ((Song) arg0).getTrackNumber();
                    }
                });
            } else if (sortSongs.equals("year")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getYear() - ((Song) arg1).getYear();
                    }
                });
            } else if (sortSongs.equals("year_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getYear() - ((Song) arg0).getYear();
                    }
                });
            } else if (sortSongs.equals("duration")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return (int) (((Song) arg0).getDuration() - ((Song) arg1).getDuration());
                    }
                });
            } else if (sortSongs.equals("duration_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return (int) (((Song) arg1).getDuration() - ((Song) arg0).getDuration());
                    }
                });
            } else if (sortSongs.equals("file_name")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg0).getFileName().toUpperCase()
                                .compareTo(((Song) arg1).getFileName().toUpperCase());
                    }
                });
            } else if (sortSongs.equals("file_name_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return ((Song) arg1).getFileName().toUpperCase()
                                .compareTo(((Song) arg0).getFileName().toUpperCase());
                    }
                });
            }
            // The caller gets a new list, so changing it leaves tracks unchanged.
            return list2;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Example: leftVolume 100 gives 1.0f and 35 gives 0.35f.
     */
    public float getLeftVolumeLevel() {
        return leftVolume / 100f;
    }

    /**
     * Turns queueIds into Song objects in queue order. Ids that findSongById cannot resolve are
     * dropped, so the result can be shorter than the queue. Any exception, such as a null queue,
     * returns null.
     */
    public ArrayList getQueueSongs() {
        try {
            final ArrayList<Song> list = new ArrayList<Song>();
            for (int i = 0; i < queueIds.size(); ++i) {
                final Song songById = findSongById(queueIds.get(i));
                if (songById != null) {
                    list.add(songById);
                }
            }
            return list;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Moves on to the next song. Clearing fading first ends any fade in progress, and the position
     * resets to 0 so the next song starts from its beginning.
     */
    public void playNext2() {
        try {
            fading = false;

            showNotification(false);

            lastPosition = 0L;

            // Repeat modes 1 and 4 stay on the current id; any other mode asks getNextTrackId,
            // where -1 marks the end of the queue.
            long nextId = repeatMode != 1 && repeatMode != 4 ? getNextTrackId() : currentSongId;
            if (repeatMode == 4) {
                showToastMessage(getString(R.string.playback_completed));
            } else if (nextId == -1L) {
                showToastMessage(getString(R.string.reached_the_end_of_queue));
            } else {
                // Example with default fields: while playing, crossFadeDuration gives 2000 ms;
                // when not playing with fadeEnabled, fadeInOutDuration also gives 2000 ms; with
                // fading disabled the switch takes 100 ms.
                int fadeMs = isCrossFadeActive() ? crossFadeDuration : (fadeEnabled) ? fadeInOutDuration : 100;
                playAt(nextId, fadeMs, 0L, true);
            }

            // Runs on every path, including the two that only show a toast.
            saveLibraryThenReload();
        } catch (Exception ignored) {
        }
    }

    /**
     * Adds one play to the song's TimeCounter in mostPlayed, creating the entry with a count of 1
     * on its first play. The second argument plays no part.
     */
    public void incrementPlayCount(long songId, int unused) {
        try {
            if (findMostPlayedEntry(songId) != null) {
                findMostPlayedEntry(songId).increment();
            } else {
                mostPlayed.add(new TimeCounter(songId, 1));
            }
        } catch (Exception ignored) {
        }
    }

    /**
     * Sets every playback and headset option back to the same value as its field initializer.
     */
    public void resetPlaybackOptions() {
        try {
            pauseOnAudioFocusLoss = true;
            pauseOnAudioFocusLossSmall = true;
            resumeOnAudioFocusGain = true;
            pauseWhenVolumeMuted = false;
            resumeWhenVolumeUnMuted = false;
            startPlaybackOnAppStart = false;
            startPlaybackOnHeadphoneIn = false;
            resumePlaybackOnHeadphoneIn = false;
            pausePlaybackOnHeadphoneOut = true;
            startPlaybackOnBluetoothIn = false;
            resumePlaybackOnBluetoothIn = false;
            pausePlaybackOnBluetoothOut = true;
            startPlaybackOnBluetoothInBg = false;
            pausePlaybackOnAudioNoisy = false;
        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the value in composerSongsListType.
     */
    public void setComposerSongsListType(int i) {
        composerSongsListType = i;
    }

    /**
     * Stores the value in pausePlaybackOnAudioNoisy.
     */
    public void setPausePlaybackOnAudioNoisy(boolean i) {
        pausePlaybackOnAudioNoisy = i;
    }

    /**
     * Stores the value in showBottomBarPreviousNextButtons.
     */
    public void setShowBottomBarPreviousNextButtons(boolean value) {
        showBottomBarPreviousNextButtons = value;
    }

    /**
     * Stores the value in sortYearSongs.
     */
    public void setSortYearSongs(String value) {
        sortYearSongs = value;
    }

    /**
     * Inserts a group of songs after the current one while keeping their order. All removals
     * happen before the insert positions are read, so those positions already account for the
     * removed entries.
     */
    public void addAllToQueueNext(long[] array) {
        try {
            for (int i = 0; i < array.length; i++) {
                if (array[i] != currentSongId) {
                    removeSongFromQueue(array[i], false);
                }
            }
            int n = getQueueIndex();

            int n3 = getUnshuffledQueueIndex();
            for (int j = 0; j < array.length; j++) {
                if (!queueIds.contains(array[j])) {
                    // Pre-increment places each id one slot further on: with a queue index of 2,
                    // ids x and y land at 3 and 4. Ids that are skipped leave no gap.
                    queueIds.add(++n, array[j]);
                }
                if (!unshuffledQueueIds.contains(array[j])) {
                    unshuffledQueueIds.add(++n3, array[j]);
                }
            }
            isQueueModified = true;
            showToast(getApplicationContext(), getResources().getString(
                    R.string.added_to_queue_next), Toast.LENGTH_SHORT);
        } catch (Exception ignored) {
        }
    }

    /**
     * Maps a list of Song objects to their ids in the same order; a list holding anything other
     * than Song makes the cast fail and returns null.
     */
    public ArrayList songsToIds(ArrayList list) {
        try {
            ArrayList list2 = new ArrayList();
            for (int i = 0; i < list.size(); i++) {
                list2.add(((Song) list.get(i)).getId());
            }
            return list2;
        } catch (Exception ex) {
            return null;
        }
    }

    /**
     * Returns lyricsScreenPriority, which defaults to "online".
     */
    public String getLyricsScreenPriority() {
        return lyricsScreenPriority;
    }

    /**
     * Returns songLabelsPosition, which defaults to "below_album_art".
     */
    public String getSongLabelsPosition() {
        return songLabelsPosition;
    }

    /**
     * Builds the effects for two audio sessions and gives the second set the same settings as the
     * first. The equalizer, bass boost and virtualizer each sit in their own try, so one that
     * fails to build becomes null without stopping the others. Priority 0 is passed to every
     * constructor.
     */
    public void initAudioEffects(int mainSessionId, int auxSessionId) {
        try {

            equalizer = new Equalizer(0, mainSessionId);
            equalizer.setEnabled(equalizerEnabled);


            equalizerAux = new Equalizer(0, auxSessionId);
            equalizerAux.setEnabled(equalizerEnabled);
            // Marks the nine built-in presets; presetNames and eqPresets below hold that many
            // entries each.
            builtInPresetCount = 9;
            presetNames = (new String[]{"Flat", "Classic", "Dance", "Folk", "Heavy Metal", "Hip Hop", "Jazz",
                    "Pop", "Rock"});
            eqPresets = (new int[][]{new int[]{0, 0, 0, 0, 0}, new int[]{5, 3, -2, 4, 4},
                    new int[]{6, 0, 2, 4, 1}, new int[]{3, 0, 0, 2, -1}, new int[]{4, 1, 9, 3, 0},
                    new int[]{5, 3, 0, 1, 3}, new int[]{4, 2, -2, 2, 5}, new int[]{-1, 2, 5, 1, -2},
                    new int[]{5, 3, -1, 3, 5}});
            // Example: 60000 mHz is 60 Hz, and getBand returns the device band that contains that
            // frequency.
            bandFrequencies = (new int[]{60000, 230000, 910000, 4000000, 14000000});
            bandCount = 5;
            // Only the main equalizer is queried; both equalizers are assumed to share the same
            // band layout.
            bandLevelRange = equalizer.getBandLevelRange();
            bandCenterFreqs = new int[bandCount];
            bandLevels = new int[bandCount];
            for (short i = 0; i < bandCount; ++i) {
                bandCenterFreqs[i] = equalizer.getCenterFreq(equalizer.getBand(bandFrequencies[i]));


                // Missing preferences read as 0; the value passes through a short cast before it
                // is stored in the int array.
                bandLevels[i] = (short) prefs.getInt("band_" + Integer.toString(i), 0);
            }


            // With the defaults (currentPreset 0, nine presets) the else branch runs and preset 0
            // is applied; only a value outside 0..8 uses the saved custom levels.
            if (currentPreset < 0 || currentPreset >= builtInPresetCount) {
                for (short i = 0; i < bandCount; ++i) {
                    equalizer.setBandLevel(equalizer.getBand(bandFrequencies[i]), (short) bandLevels[i]);

                    equalizerAux.setBandLevel(equalizerAux.getBand(bandFrequencies[i]), (short) bandLevels[i]);
                }
            } else {
                applyEqualizerPreset(currentPreset);
            }

        } catch (Exception ex2) {
            // Both equalizers are cleared together, and the {0,0} range gives code that reads
            // bandLevelRange a defined, empty range.
            equalizer = null;
            equalizerAux = null;

            bandLevelRange = new short[]{0, 0};
        }
        try {

            bassBoost = new BassBoost(0, mainSessionId);


            // Level 0 turns the effect off instead of leaving it on at zero strength.
            bassBoost.setEnabled(bassBoostLevel != 0);
            bassBoost.setStrength(bassBoostLevel);

            secondBassBoost = new BassBoost(0, auxSessionId);


            secondBassBoost.setEnabled(bassBoostLevel != 0);
            secondBassBoost.setStrength(bassBoostLevel);

        } catch (Exception ex3) {
            bassBoost = null;
            secondBassBoost = null;
        }
        try {

            virtualizer = new Virtualizer(0, mainSessionId);

            // Same rule as bass boost: enabled only when virtualizerLevel is nonzero.
            virtualizer.setEnabled(virtualizerLevel != 0);
            virtualizer.setStrength(virtualizerLevel);


            secondVirtualizer = new Virtualizer(0, auxSessionId);

            secondVirtualizer.setEnabled(virtualizerLevel != 0);
            secondVirtualizer.setStrength(virtualizerLevel);

        } catch (Exception ex4) {
            virtualizer = null;
            secondVirtualizer = null;
        }


    }

    /**
     * Returns runningSongLabels, which defaults to true.
     */
    public boolean isRunningSongLabels() {
        return runningSongLabels;
    }

	/*
	 * Holds the music player's playback engine, queue and library lists, listening statistics and user
	 * settings in one Android service, and hands every binding client the same binder from onBind.
	 * Playback goes through a single reused MediaPlayer: preparePlayer resets it, loads a track and
	 * reapplies speed, pitch and channel volume. Seeks either move the player directly or restart the
	 * song with a fade, depending on legacyMode. Queue, history, favorites, play counts and recent
	 * plays are ArrayList fields that the public methods change in place, and most changes end with
	 * notifyListenersPrepared or notifyListenersLoading so registered listeners redraw. Audio focus
	 * changes, completion callbacks and a sleep timer also drive playback, and nearly every method
	 * swallows its own exceptions, so a failure ends that method silently.
	 */

    /**
     * The two fade-in workers are fadeInTask (mediaPlayer, fadeTo) and crossfadeInTask (playerB,
     * fadeInVolume); the stop methods only ask them to stop while they are still alive.
     */
    ArrayList tracksToEdit;
    /**
     * Copy of the albums the search screen found, taken by setSearchResultAlbums, so later edits
     * to the caller's list do not reach it.
     */
    ArrayList searchResultAlbums;
    ArrayList excludedFolders;
    String currentPath;
    long sleepTimerRemaining = 0L;
    int playbackPosition = 0;
    boolean alwaysResumeAudioFocus = true;
    /**
     * Set only when a focus loss actually paused playback. A later focus gain resumes playback
     * only while this is true.
     */
    boolean pausedByFocusLoss = false;
    boolean pauseOnTransientFocusLoss = true;
    int dialogButtonsTop = 30;
    String composerSortOrder = "name";
    int folderAlbumsListType = 5;

    /**
     * Keeps one entry per track. If an entry exists its play time is overwritten, otherwise a new
     * entry is appended. For example, calls with (42, t1) and then (42, t2) leave a single entry
     * for 42 holding t2.
     */
    public void updateRecentPlay(long trackId, long playTime) {
        try {
            if (findHistoryEntry(trackId) != null) {
                findHistoryEntry(trackId).setEnd(playTime);
            } else {
                recentlyPlayed.add(new TimeSpan(trackId, playTime));
            }
        } catch (Exception e) {
        }
    }

    /**
     * Changes only the in-memory flags. Nothing is written to preferences, unlike the language and
     * theme resets.
     */
    public void resetReaderSettings() {
        try {
            scannerMatchTitleAndArtist = false;
            readTagsFromFilePaths = true;
            readAlbumArtsFromFilePaths = true;
        } catch (Exception e) {
        }
    }

    public void setUnreadPlaylistsListType(int type) {
        unreadPlaylistsListType = type;
    }

    public void setPausePlaybackOnBluetoothOut(boolean enable) {
        pausePlaybackOnBluetoothOut = enable;
    }

    public void setShowBottomBarSeekBar(boolean show) {
        showBottomBarSeekBar = show;
    }

    public void setSortYears(String sortBy) {
        sortYears = sortBy;
    }

    /**
     * Runs no search itself. It only passes the query text to listeners as a message.
     */
    public void searchFor(String query) {
        notifyListenersMessage(query);
    }

    public int getArtistAlbumsListType() {
        return artistAlbumsListType;
    }

    public String getLyricsSecondText() {
        return lyricsSecondText;
    }

    public ArrayList getTracks() {
        return tracks;
    }

    /**
     * Loads songId into the shared player. A positive id is turned into a content URI under the
     * external audio collection; any other id uses the Track's file path. Any failure, such as a
     * lookup returning null or an unreadable source, is swallowed and leaves the player reset but
     * not prepared.
     */
    public void preparePlayer(long songId) {
        try {
            // reset returns the reused player to its idle state, which is required before
            // setDataSource can be called again.
            currentPlayer.reset();
            // A partial wake lock keeps the CPU running during playback while the screen is off.
            currentPlayer.setWakeMode(getApplicationContext(), PowerManager.PARTIAL_WAKE_LOCK);
            // For example, id 1234 becomes the external audio content URI with 1234 appended. An
            // id of zero or below yields null and takes the file-path branch instead.
            Uri uri = songId > 0L ? ContentUris.withAppendedId(MediaStore.Audio.Media.EXTERNAL_CONTENT_URI, songId) : null;
            if (songId > 0L) {
                currentPlayer.setDataSource(getApplicationContext(), uri);
            } else {
                // tracks without a media store id are played from their file path
                currentPlayer.setDataSource(findSongById(songId).getFilePath());
            }
            // prepare is synchronous, so it blocks the calling thread until the source is ready.
            // If it throws, the listeners and the speed, pitch and volume setup below are all
            // skipped.
            currentPlayer.prepare();
            currentPlayer.setOnCompletionListener(this);
            currentPlayer.setOnErrorListener(this);
            currentPlayer.setOnSeekCompleteListener(this);
            // Only values other than 100 are applied, so the default leaves the freshly reset
            // player at its normal rate.
            if (playSpeed != 100) {
                setPlaybackSpeed(playSpeed);
            }
            if (playPitch != 100) {
                setPlaybackPitch(playPitch);
            }
            // Channel volumes are reapplied on every prepare, so each new track starts at the
            // stored balance.
            setStereoVolume(maxVolume, leftVolume, rightVolume);
            currentPlayer.setLooping(false);
            if (playbackMode == 1) {
                currentVolume = maxVolume;
            } else if (playbackMode == 2) {
                fadeOutVolume = maxVolume;
            }
        } catch (Exception e) {
        }
    }

    public boolean isScannerMatchTitleAndArtist() {
        return scannerMatchTitleAndArtist;
    }

    /**
     * Removes the id first and then inserts it, so toIndex counts positions after the removal. For
     * example, [a,b,c,d] with fromIndex 0 and toIndex 2 becomes [b,c,a,d]. An out-of-range
     * fromIndex throws before anything changes, and the exception is swallowed.
     */
    public void moveSongInQueue(int fromIndex, int toIndex) {
        try {
            long songId = queueIds.get(fromIndex);
            if (toIndex < 0 || toIndex >= queueIds.size())
                return;
            queueIds.remove(fromIndex);
            queueIds.add(toIndex, Long.valueOf(songId));
        } catch (Exception exp) {
        }
    }

    /**
     * Writes the defaults straight to preferences. commit saves synchronously on the calling
     * thread.
     */
    public void resetLanguageSettings() {
        try {
            prefsEditor.putString("language", "system");
            prefsEditor.putInt("app_font", 0);
            prefsEditor.putInt("app_text_size", 100);
            prefsEditor.commit();
        } catch (Exception e) {
        }
    }

    public void setCountPlaybackTimes(boolean count) {
        countPlaybackTimes = count;
    }

    public void setPausePlaybackOnHeadphoneOut(boolean enable) {
        pausePlaybackOnHeadphoneOut = enable;
    }

    public void setShowBottomBarUpArrow(boolean show) {
        showBottomBarUpArrow = show;
    }

    /**
     * Listeners are notified because this changes how the library lists are grouped.
     */
    public void setSplitAlbums(boolean enabled) {
        splitAlbums = enabled;
        notifyListenersPrepared();
    }

    /**
     * Does no work of its own beyond notifying listeners that data is prepared.
     */
    public void refreshNotification() {
        notifyListenersPrepared();
    }

    public int getComposerSongsListType() {
        return composerSongsListType;
    }

    public int getLyricsTextSize() {
        return lyricsTextSize;
    }

    public boolean isArtistNameClickable() {
        return artistNameClickable;
    }

    public boolean isSearchAllFields() {
        return searchAllFields;
    }

    /**
     * Uses the same remove-then-insert reorder as moveSongInQueue, applied to unshuffledQueueIds, and
     * unboxes each entry as a Long.
     */
    public void moveSongInUnshuffledQueue(int fromIndex, int toIndex) {
        try {
            long songId = unshuffledQueueIds.get(fromIndex);
            if (toIndex < 0 || toIndex >= unshuffledQueueIds.size())
                return;
            unshuffledQueueIds.remove(fromIndex);
            unshuffledQueueIds.add(toIndex, Long.valueOf(songId));
        } catch (Exception exp) {
        }
    }

    /**
     * Only in-memory fields change here. Some of the values set differ from the field
     * initializers, for example showSimpleSeekBar and dialogButtonsTop.
     */
    public void resetPlayerScreenSettings() {
        try {
            showSimpleSeekBar = true;
            totalTimeClickable = true;
            showTrackLabelIcons = true;
            showAudioInfo = true;
            showRewindForwardButtons = true;
            runningSongLabels = true;
            artistNameClickable = true;
            queueTitleClickable = true;
            showQueueTitleWithSongLabels = true;
            prevButtonRestartsSong = true;
            fadeEnabled = true;
            showAdditionalButtonsOverAlbumArt = false;
            showSleepTimerStatusOverAlbumArt = true;
            dialogButtonsTop = 10;
            albumArtSwipeUpAction = "lyrics";
            albumArtSwipeDownAction = "back";
            albumArtSwipeLeftRightAction = "previous_next";
            songLabelsPosition = "over_album_art";
            albumArtClickAction = "go_to_album";
        } catch (Exception e) {
        }
    }

    public void setCountPlaybacks(boolean count) {
        countPlaybacks = count;
    }

    public void setPauseWhenVolumeMuted(boolean enable) {
        pauseWhenVolumeMuted = enable;
    }

    public void setShowCategoryIconsInHomeWindow(boolean show) {
        showCategoryIconsInHomeWindow = show;
    }

    public void setSplitArtists(boolean enabled) {
        splitArtists = enabled;
        notifyListenersPrepared();
    }

    /**
     * Triggers the loading callback, the same one the sleep timer uses to report its status.
     */
    public void refreshProgress() {
        notifyListenersLoading();
    }

    public int getMaxSpanRecentlyPlayed() {
        return maxSpanRecentlyPlayed;
    }

    public String getSortAddToPlSongs() {
        return sortAddToPlSongs;
    }

    /**
     * For example, if crossFade is true and crossFadeOnShuffleOnly is true, repeatMode 0 gives
     * false and repeatMode 3 gives true. If crossFadeOnShuffleOnly is false, the result is just
     * crossFade.
     */
    public boolean isCrossFadeActive() {
        if (crossFadeOnShuffleOnly) {
            return repeatMode == 3 && crossFade;
        } else {
            return crossFade;
        }
    }

    public boolean isSearchRelatedText() {
        return searchRelatedText;
    }

    /**
     * Adds each id only if the playlist does not already contain it, so repeated calls add no
     * duplicates. If no playlist has that name, the exception is swallowed before the toast or the
     * listener notification runs.
     */
    public void addSongsToPlaylist(String playlistName, ArrayList songIds) {
        try {
            Playlist2 playlist = findPlaylist(playlistName);
            for (int i = 0; i < songIds.size(); i++) {
                if (!playlist.containsSongId((Long) songIds.get(i))) {
                    playlist.addSong(findSongById((Long) songIds.get(i)));
                }
            }
            showToast(getApplicationContext(), getString(R.string.added_to_playlist), Toast.LENGTH_SHORT);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Resets only in-memory flags, including defaultTab, and notifies no listeners.
     */
    public void resetDisplaySettings() {
        try {
            showExtendedHeaderBar = true;
            showExtendedBottomBar = true;
            showBottomBarSeekBar = false;
            showBottomBarPreviousNextButtons = true;
            showBottomBarUpArrow = true;
            defaultTab = "home_window";
            loadAlbumArtsInLists = true;
            loadArtistImagesInLists = true;
            extraSpacingInListMenu = false;
            highlightPlayingTrackInLists = true;
            showFloatingButtonsInLists = true;
            showAddTracksButtonInPlaylists = true;
            showCategoryIconsInHomeWindow = true;
            cancelSelectionModeOnZero = true;
            openPlayerScreenOnSongClick = false;
            showPlaybackCounts = true;
            showLastPlayedTime = true;
            showLibraryAddedTime = true;
            settingsButtonLongClickable = true;
            showPlaylistsCategoryOnHomeWindow = true;
            showAllTracksCategoryOnHomeWindow = true;
            showArtistsCategoryOnHomeWindow = true;
            showAlbumsCategory = true;
            showFoldersCategoryOnHomeWindow = true;
            showFoldersHierarchyCategoryOnHomeWindow = true;
            showGenresCategoryOnHomeWindow = true;
            showYearsCategoryOnHomeWindow = true;
            showComposersCategoryOnHomeWindow = true;
            showAlbumArtistsCategoryOnHomeWindow = true;
            showMyFavoritesCategoryOnHomeWindow = true;
            showRecentlyAddedCategory = true;
            showMostPlayedCategoryOnHomeWindow = true;
            showRecentlyPlayedCategoryOnHomeWindow = true;
        } catch (Exception e) {
        }
    }

    public void setCrossFade(boolean enabled) {
        crossFade = enabled;
    }

    /**
     * Copies the ids and then rebuilds tracksToEdit in the same order through findSongById.
     * If one entry fails to cast, the loop stops at that entry and the swallowed exception leaves
     * only the tracks built before it.
     */
    public void setTracksToEdit(ArrayList songIds) {
        try {
            trackIdsToEdit = new ArrayList<>();
            trackIdsToEdit.addAll(songIds);
            tracksToEdit = new ArrayList<>();
            for (int i = 0; i < songIds.size(); i++) {
                tracksToEdit.add(findSongById(((Long) songIds.get(i)).longValue()));
            }
        } catch (Exception error) {
        }
    }

    public void setShowComposersCategory(boolean show) {
        showComposersCategoryOnHomeWindow = show;
    }

    public void setStartPlaybackOnAppStart(boolean enable) {
        startPlaybackOnAppStart = enable;
    }

    /**
     * Stops every running volume fade before a new one starts: the two fade-ins, then
     * cancelFadeInTask2 (fadeInTask2) and cancelFadeOutTask (fadeOutTask).
     */
    public void releaseAll() {
        stopFirstFadeThread();
        stopSecondFadeThread();
        cancelFadeInTask2();
        cancelFadeOutTask();
    }

    /**
     * Builds a focus request for media playback of music content and routes focus changes to
     * onAudioFocusChange. The request is also kept in audioFocusRequest. hasAudioFocus is set only
     * on an immediate grant; any other result leaves it as it was.
     */
    public void requestAudioFocus() {
        try {
            AudioFocusRequest request = audioFocusRequest =
                    new AudioFocusRequest.Builder(AudioManager.AUDIOFOCUS_GAIN)
                            .setAudioAttributes(new AudioAttributes.Builder()
                                    .setUsage(AudioAttributes.USAGE_MEDIA)
                                    .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                                    .build())
                            .setOnAudioFocusChangeListener(this)
                            .build();
            if (audioManager.requestAudioFocus(request) == AudioManager.AUDIOFOCUS_REQUEST_GRANTED) {
                hasAudioFocus = true;
            }
        } catch (Exception e) {
        }
    }

    public int getMaxVolume() {
        return maxVolume;
    }

    public boolean isCancelSelectionModeOnZero() {
        return cancelSelectionModeOnZero;
    }

    public boolean isSettingsButtonLongClickable() {
        return settingsButtonLongClickable;
    }

    /**
     * songIds.get returns an Object, so remove(Object) is chosen rather than remove by index. Each
     * call removes only the first equal entry, and ids that are not present are ignored.
     */
    public void removeFavorites(ArrayList songIds) {
        try {
            for (int i = 0; i < songIds.size(); i++) {
                favoriteIds.remove(songIds.get(i));
            }
            showToast(getApplicationContext(), getString(R.string.removed_from_favorites),
                    Toast.LENGTH_SHORT);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Writes theme defaults straight to preferences. The day window runs from 8.0 to 20.0.
     */
    public void resetThemeSettings() {
        try {
            prefsEditor.putInt("theme", 0);
            prefsEditor.putInt("theme_color_light", 0);
            prefsEditor.putInt("theme_color_dark", 0);
            prefsEditor.putBoolean("use_amoled_in_day_night_mode", false);
            prefsEditor.putFloat("day_start_time", 8.0F);
            prefsEditor.putFloat("day_end_time", 20.0F);
            prefsEditor.commit();
        } catch (Exception e) {
        }
    }

    public void setCrossFadeDuration(int duration) {
        crossFadeDuration = duration;
    }

    public void setLastQueue(ArrayList songs) {
        try {
            lastQueue = new ArrayList<>();
            lastQueue.addAll(songs);
        } catch (Exception e) {
        }
    }

    public void setShowExtendedBottomBar(boolean show) {
        showExtendedBottomBar = show;
    }

    /**
     * Unlike most setters, this one also saves the value to preferences right away with a
     * synchronous commit.
     */
    public void setStartPlaybackOnBluetoothIn(boolean enable) {
        startPlaybackOnBluetoothIn = enable;
        prefsEditor.putBoolean("start_playback_on_bluetooth_in", enable);
        prefsEditor.commit();
    }

    /**
     * Only asks the artist image download (artistImageTask) to stop if its thread is still running. A finished or missing loader is
     * left alone.
     */
    public void stopArtworkLoader() {
        try {
            Thread thread = artistImageTask;
            if (thread != null && thread.isAlive()) {
                artistImageTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null outside 0 to builtInPresetCount - 1. For example, with builtInPresetCount 3, index 3 returns
     * null and index 2 returns presetNames[2].
     */
    public String getPresetName(int index) {
        if (index < 0 || index >= builtInPresetCount) {
            return null;
        }
        return presetNames[index];
    }

    public int getMinCountMostlyPlayed() {
        return minCountMostlyPlayed;
    }

    public String getComposerSortOrder() {
        return composerSortOrder;
    }

    public boolean isAlwaysResumeAudioFocus() {
        return alwaysResumeAudioFocus;
    }

    public boolean isShowAddTracksButtonInPlaylists() {
        return showAddTracksButtonInPlaylists;
    }

    /**
     * For each id, only the first matching entry is removed, and the break stops the inner loop
     * right after remove(j), so no shifted index is read.
     */
    public void removeMostPlayed(ArrayList songIds) {
        try {
            for (int i = 0; i < songIds.size(); i++) {
                for (int j = 0; j < mostPlayed.size(); j++) {
                    if (((TimeCounter) mostPlayed.get(j)).getTimeMillis() == ((Long) songIds.get(i)).longValue()) {
                        mostPlayed.remove(j);
                        break;
                    }
                }
            }
            showToastMessage(getString(R.string.removed_from_most_played));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * The excluded folders are cleared, saved and announced before the flags below are reset, so
     * listeners react during notifyListenersPrepared while the old flag values are still in place.
     */
    public void resetLibrarySettings() {
        try {
            ignoredFolders = new ArrayList<>();
            saveLibrary();
            notifyListenersPrepared();
            splitArtists = true;
            splitAlbums = false;
            hideShortFiles = false;
            runMediaScannerOnStart = true;
            removeDuplicateEntries = true;
            removeEmptyEntries = true;
            countPlaybacks = true;
            countPlaybackTimes = true;
            shortFilesDuration = 15;
            recentSongsTimeSpan = 30;
            maxSpanRecentlyPlayed = 10;
            minCountMostlyPlayed = 1;
        } catch (Exception e) {
        }
    }

    public void setCrossFadeOnShuffleOnly(boolean enabled) {
        crossFadeOnShuffleOnly = enabled;
    }

    /**
     * Copies the albums into a new list, so the caller can keep changing its own list.
     */
    public void setSearchResultAlbums(ArrayList albums) {
        try {
            searchResultAlbums = new ArrayList<>();
            searchResultAlbums.addAll(albums);
        } catch (Exception e) {
        }
    }

    public void setShowExtendedHeaderBar(boolean show) {
        showExtendedHeaderBar = show;
    }

    /**
     * Saved immediately with commit, like the other bluetooth start flag.
     */
    public void setStartPlaybackOnBluetoothInBg(boolean enable) {
        startPlaybackOnBluetoothInBg = enable;
        prefsEditor.putBoolean("start_playback_on_bluetooth_in_bg", enable);
        prefsEditor.commit();
    }

    /**
     * Cancels and then sets the field to null, so the next progress run has to create a fresh
     * Timer. Calling this twice does nothing the second time.
     */
    public void cancelProgressTimer() {
        try {
            Timer timer = progressTimer;
            if (timer != null) {
                timer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
        }
    }

    public int getPresetCount() {
        return builtInPresetCount;
    }

    /**
     * Linear search that returns the first entry for songId, or null when the id has never been
     * counted.
     */
    public TimeCounter findMostPlayedEntry(long songId) {
        for (int i = 0; i < mostPlayed.size(); i++) {
            if (((TimeCounter) mostPlayed.get(i)).getTimeMillis() == songId) {
                return (TimeCounter) mostPlayed.get(i);
            }
        }
        return null;
    }

    public String getGenreSortOrder() {
        return genreSortOrder;
    }

    public boolean isCancelShuffleOnPlayCategory() {
        return cancelShuffleOnPlayCategory;
    }

    public boolean isShowAdditionalButtonsOverAlbumArt() {
        return showAdditionalButtonsOverAlbumArt;
    }

    /**
     * Removes each id through the playlist. A missing playlist throws, and the exception is
     * swallowed before the toast or notification.
     */
    public void removeSongsFromPlaylist(String playlistName, ArrayList songIds) {
        try {
            Playlist2 playlist = findPlaylist(playlistName);
            for (int i = 0; i < songIds.size(); i++) {
                playlist.removeSong((Long) songIds.get(i));
            }
            showToast(getApplicationContext(), getResources().getString(R.string.removed_from_playlist),
                    Toast.LENGTH_SHORT);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public void resetLyricsSettings() {
        try {
            lyricsTextSize = 1;
            lyricsKeepScreenOn = false;
            lyricsScreenPriority = "online";
            onlineLyricsType = "synced";
            lyricsSecondText = "artist";
        } catch (Exception e) {
        }
    }

    /**
     * Legacy mode seeks the running player directly, while the other path restarts the song at the
     * new position with a fade.
     */
    public void seek(long position) {
        if (legacyMode) {
            seekPlayer(position);
        } else {
            seekWithFade(position);
        }
    }

    public void setHistoryList(ArrayList songs) {
        try {
            historyList = new ArrayList<>();
            historyList.addAll(songs);
        } catch (Exception e) {
        }
    }

    public void setShowFloatingButtonsInLists(boolean show) {
        showFloatingButtonsInLists = show;
    }

    public void setStartPlaybackOnHeadphoneIn(boolean enable) {
        startPlaybackOnHeadphoneIn = enable;
    }

    /**
     * Stops the first fade only while its thread is alive. crossfadeInTask is untouched, and
     * releaseAll stops both.
     */
    public void stopFirstFadeThread() {
        try {
            Thread thread = fadeInTask;
            if (thread != null && thread.isAlive()) {
                fadeInTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns 0 for an out-of-range band instead of throwing.
     */
    public int getBandCenterFreq(int band) {
        if (band >= 0 && band < bandCount) {
            return bandCenterFreqs[band];
        }
        return 0;
    }

    /**
     * Builds a fresh list of Tracks whose counts reach minCountMostlyPlayed, writes each count
     * into its Track, and skips ids with no Track. For example, with the minimum at 3, an entry
     * counted twice is left out. It returns null on error, but an empty list when nothing
     * qualifies.
     */
    public ArrayList getMostPlayedTracks() {
        try {
            ArrayList list = new ArrayList<>();
            for (int i = 0; i < mostPlayed.size(); i++) {
                Song track = findSongById(((TimeCounter) mostPlayed.get(i)).getTimeMillis());
                if (track != null && ((TimeCounter) mostPlayed.get(i)).getCount() >= minCountMostlyPlayed) {
                    track.setPlayCount(((TimeCounter) mostPlayed.get(i)).getCount());
                    list.add(track);
                }
            }
            return list;
        } catch (Exception e) {
            return null;
        }
    }

    public String getSortAlbumTracks() {
        return sortAlbumTracks;
    }

    public boolean isCancelShuffleOnQueueChange() {
        return cancelShuffleOnQueueChange;
    }

    public boolean isShowAlbumArtistsCategory() {
        return showAlbumArtistsCategoryOnHomeWindow;
    }

    /**
     * Uses the same first-match-then-break removal as removeMostPlayed, applied to recentlyPlayed.
     */
    public void removeRecentlyPlayed(ArrayList songIds) {
        try {
            for (int i = 0; i < songIds.size(); i++) {
                for (int j = 0; j < recentlyPlayed.size(); j++) {
                    if (recentlyPlayed.get(j).getStart() == ((Long) songIds.get(i)).longValue()) {
                        recentlyPlayed.remove(j);
                        break;
                    }
                }
            }
            showToastMessage(getString(R.string.removed_from_recently_played));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Resets the app-closing, shuffle-cancel and search flags.
     */
    public void resetMiscellaneousSettings() {
        try {
            closeAppOnSleepTimer = false;
            closeAppOnNotificationSwipe = true;
            closeAppOnBackPress = true;
            cancelShuffleOnQueueChange = true;
            cancelShuffleOnPlayAll = true;
            cancelShuffleOnPlayCategory = true;
            searchRelatedText = false;
            searchAllFields = true;
            playSearchResults = false;
        } catch (Exception e) {
        }
    }

    /**
     * While playing, the current song is restarted through playAt at the position returned by
     * clampSeekPosition, with the fade length taken from fadeOnSeek. When not playing, the position
     * is only stored in lastPosition for later.
     */
    public void seekWithFade(long position) {
        try {
            if (currentPlayer != null && isPlaying()) {
                // restart the current song at the new position, faded in when enabled
                long newPosition = lastPosition = clampSeekPosition(position);
                playAt(currentSongId, fadeOnSeek ? fadeOnSeekDuration : 100, newPosition, false);
            } else {
                lastPosition = clampSeekPosition(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the track list with a copy but leaves trackIdsToEdit alone, so the caller must keep
     * the two lists aligned.
     */
    public void replaceTracksToEdit(ArrayList songs) {
        try {
            tracksToEdit = new ArrayList<>();
            tracksToEdit.addAll(songs);
        } catch (Exception e) {
        }
    }

    public void setShowFoldersCategory(boolean enabled) {
        showFoldersCategoryOnHomeWindow = enabled;
    }

    public void setTagsReader(String reader) {
        tagsReader = reader;
    }

    /**
     * Stops the second fade only while its thread is alive.
     */
    public void stopSecondFadeThread() {
        try {
            Thread thread = crossfadeInTask;
            if (thread != null && thread.isAlive()) {
                crossfadeInTask.cancel();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Same bounds rule as getBandCenterFreq, but the band is given as a short.
     */
    public int getBandLevel(short band) {
        if (band >= 0 && band < bandCount) {
            return bandLevels[band];
        }
        return 0;
    }

    public String getSortAlbums() {
        return sortAlbums;
    }

    public boolean isCloseAppOnBackPress() {
        return closeAppOnBackPress;
    }

    public boolean isShowAlbumsCategory() {
        return showAlbumsCategory;
    }

    /**
     * Calls onRepeatChanged(true) on each listener in order. An exception from one listener stops
     * the loop for the rest.
     */
    public void refreshListeners() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                ((PlaylistListener) listeners.get(i)).onRepeatChanged(true);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Resets the fields first and then pushes them into the audio effects and the player. This
     * order matters because applyEqualizerPreset and the setters read the values that were just
     * reset.
     */
    public void resetPlayerState() {
        try {
            repeatMode = 0;
            shuffle = false;
            currentPreset = 0;
            equalizerEnabled = false;
            bassBoostLevel = 0;
            virtualizerLevel = 0;
            playSpeed = 100;
            playPitch = 100;
            leftVolume = 100;
            rightVolume = 100;
            maxVolume = 100;
            setRemoveDuplicateEntries(false);
            applyEqualizerPreset(currentPreset);
            setBassBoostStrength(bassBoostLevel);
            setVirtualizerStrength(virtualizerLevel);
            setStereoVolume(maxVolume, leftVolume, rightVolume);
            setPlaybackSpeed(playSpeed);
            setPlaybackPitch(playPitch);
        } catch (Exception exp) {
        }
    }

    /**
     * While playing, the player jumps with SEEK_NEXT_SYNC, which lands on a sync frame at or after
     * the requested position rather than the exact time. When not playing, the player is not moved
     * and the position is kept in lastPosition.
     */
    public void seekPlayer(long position) {
        try {
            if (currentPlayer != null && isPlaying()) {
                currentPlayer.seekTo(position, MediaPlayer.SEEK_NEXT_SYNC);
            } else {
                lastPosition = position;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Only stores the action that the library load runs when it ends.
     */
    public void setPendingAction(int action) {
        try {
            pendingAction = action;
        } catch (Exception exp) {
        }
    }

    public void setShowFoldersHierarchyCategory(boolean enabled) {
        showFoldersHierarchyCategoryOnHomeWindow = enabled;
    }

    /**
     * Any running countdown is cancelled first, so at most one sleep timer exists. A sleepTime of
     * 0 just cancels and notifies. For example, 600000 counts down ten minutes and updates
     * sleepTimerRemaining about once per second.
     */
    public void startSleepTimer(long sleepTime) {
        try {
            cancelSleepTimer();
            sleepTimerRemaining = sleepTime;
            if (sleepTime != 0L) {
                sleepTimer = new CountDownTimer(sleepTime, 1000L) {
                    @Override
                    public void onFinish() {
                        // The sleep action runs before the app may close, and the timer state is
                        // cleared afterwards, so listeners then see no running timer.
                        pauseOrStopPlayback();
                        if (closeAppOnSleepTimer) {
                            closeApp();
                        }
                        sleepTimer.cancel();
                        sleepTimer = null;
                        sleepTimerRemaining = 0L;
                        notifyListenersLoading();
                    }

                    @Override
                    public void onTick(long remaining) {
                        // Keeps the remaining time current so the status shown over the album art
                        // can read it.
                        sleepTimerRemaining = remaining;
                    }
                }.start();
            }
            notifyListenersLoading();
        } catch (Exception e) {
        }
    }

    /**
     * Each kind of focus loss pauses playback only if music is playing and the matching setting
     * allows it. The can-duck case uses the transient setting and pauses instead of lowering the
     * volume. A focus gain resumes playback only if a focus loss paused it and it is not already
     * playing.
     */
    @Override
    public void onAudioFocusChange(int focusChange) {
        try {
            if (focusChange == AudioManager.AUDIOFOCUS_LOSS) {
                if (pauseOnAudioFocusLoss && isPlaying()) {
                    pausePlayback();
                    pausedByFocusLoss = true;
                }
                hasAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT) {
                if (pauseOnAudioFocusLossSmall && isPlaying()) {
                    pausePlayback();
                    pausedByFocusLoss = true;
                }
                hasAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (pauseOnAudioFocusLossSmall && isPlaying()) {
                    pausePlayback();
                    pausedByFocusLoss = true;
                }
                hasAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_GAIN) {
                if (resumeOnAudioFocusGain && pausedByFocusLoss && !isPlaying()) {
                    resumePlayback();
                }
                hasAudioFocus = true;
            }
        } catch (Exception e) {
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Completion of the current track is passed to playNext2; the player reaches this callback
     * through the listener set in preparePlayer.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        playNext2();
    }

	/*
	 * An Android background Service that runs music playback. onCreate first copies every stored
	 * setting from the "my_settings" SharedPreferences into fields. It then lays out the private
	 * storage folders, builds two MediaPlayer instances whose session ids feed the audio effects, and
	 * wires system events into playback. Incoming calls, audio-becoming-noisy, wired headset and
	 * Bluetooth broadcasts, system setting changes and MediaSession transport controls all lead into
	 * the same pause, resume, seek and skip methods. Each setup step sits in its own try block, so a
	 * failing step leaves the others running; only reloadLibrary and bindPreferencesService run
	 * unguarded.
	 */


	/**
	 * The service is itself an error, seek-complete, completion and audio-focus listener, so the
	 * instance can be passed to a MediaPlayer or to AudioManager as the callback target instead of a
	 * separate object.
	 */
    /**
     * Both session ids stay 0 until the players are built, and both are then passed to
     * initAudioEffects; pendingIntentFlags is filled in onCreate for building PendingIntents.
     */
    int sessionIdA=0, sessionIdB=0;
    boolean isQueueModified=false;
    SharedPreferences prefs, widgetPrefs;
    SharedPreferences.Editor prefsEditor, widgetPrefsEditor;
    String queueTitle, queueType;
    /**
     * These initializers hold only until onCreate reads media_volume, left_channel, right_channel
     * and cross_fade_duration, whose defaults match the values here.
     */
    int playbackMode=1, maxVolume=100, leftVolume=100, rightVolume=100, crossFadeDuration=2000;

    /**
     * A field keeps its initializer only if onCreate never reaches its read. Otherwise the
     * getter's default wins when the key is absent, and some differ: splitArtists starts false
     * here but reads true on a fresh install. playFromQueueOnStart has no read in onCreate and
     * keeps this value.
     */
    boolean fadeOnSeek=true, crossFade=true, crossFadeOnShuffleOnly=false,
            legacyMode=true, shuffle=false,
            hideShortFiles=false, playFromQueueOnStart=false, splitArtists=false, splitAlbums=false, playSearchResults=false,
            cancelShuffleOnQueueChange=true, cancelShuffleOnPlayAll=true, cancelShuffleOnPlayCategory=true, cancelSelectionModeOnZero=true,
            openPlayerScreenOnSongClick=false, searchRelatedText=false, searchAllFields=true,
            runMediaScannerOnStart=false, scannerMatchTitleAndArtist=false, removeDuplicateEntries=true, removeEmptyEntries=true,
            countPlaybacks=true, countPlaybackTimes=true, pausedByPhoneCall=false;

    /**
     * All of these reaction flags are loaded from prefs in onCreate.
     */
    boolean pauseOnAudioFocusLoss=true, pauseOnAudioFocusLossSmall=true, resumeOnAudioFocusGain=true, pauseWhenVolumeMuted=false,
            startPlaybackOnAppStart=false, startPlaybackOnHeadphoneIn=false, resumePlaybackOnHeadphoneIn=false,
            pausePlaybackOnHeadphoneOut=true, startPlaybackOnBluetoothIn=false, resumePlaybackOnBluetoothIn=false,
            pausePlaybackOnBluetoothOut=true, startPlaybackOnBluetoothInBg=false, pausePlaybackOnAudioNoisy=false;

    /**
     * Overwritten from short_files_duration, recent_songs_time_span, max_span_recently_played and
     * min_count_mostly_played, using the same values as defaults.
     */
    int repeatMode=0, shortFilesDuration=15, recentSongsTimeSpan=30, maxSpanRecentlyPlayed=10, minCountMostlyPlayed=1;

    /**
     * Built in onCreate from getFilesDir(). Directory paths end with a slash and file paths do
     * not, so a file name can be appended straight onto a directory path.
     */
    String musicPlayerDir="", playlistsDir="", albumArtsDir="", songArtsDir="", lyricsDir="", plainLyricsDir="", artistImagesDir="";
    String editTagsFile="", favoritesFile="", ignoreFoldersFile="", shuffleQueueFile="", unshuffleQueueFile="", recentlyPlayedFile="",
            mostPlayedFile="", savedPresetsFile="", unFoundFilesFile="";
    /**
     * Most prefs defaults match these, but a few do not. albumArtSwipeLeftRightAction reads
     * "previous_next" against "prev_next" here, and songLabelsPosition reads "over_album_art"
     * against "below_album_art". So which string a field holds depends on whether onCreate reached
     * its read.
     */
    String sortSongs="name", sortAlbums="name", sortAlbumTracks="name", sortArtists="name", defaultSortMode="default", sortGenres="name",
            defaultSortMode2="default", sortFolders="name", sortFolderSongs="name", sortArtistSongs="name", sortGenreSongs="name", sortAddToPlSongs="name",
            sortArtistAlbums="name", sortGenreAlbums="name", sortSearchSongs="name", sortSearchAlbums="name", sortSearchArtists="name", sortYearSongs="name",
            sortYears="year", sortYearAlbums="name", sortComposerSongs="name", sortComposerAlbums="name", lyricsScreenPriority="online", onlineLyricsType="synced",
            lyricsSecondText="artist", albumArtSecondText="artist", downloadAlbumArtSize="1200", albumArtsReader="j_audio_tagger", tagsReader="j_audio_tagger",
            downloadArtistImageSize="1200", albumArtSwipeUpAction="lyrics", albumArtSwipeDownAction="back", albumArtSwipeLeftRightAction="prev_next",
            albumArtClickAction="go_to_album";
    /**
     * fastForwardDuration starts at 30 here, but onCreate's read of fast_forward_duration defaults
     * to 10, so a fresh install ends up with 10.
     */
    int visualizerStyle=1, currentPreset=0, playSpeed=100, fastForwardDuration=30;
    /**
     * Kept as short because the stored ints are narrowed when read in onCreate.
     */
    short bassBoostLevel=0, virtualizerLevel=0;
    boolean showAudioInfo=true, artistNameClickable=true,
            runningSongLabels=true, queueTitleClickable=true, prevButtonRestartsSong=true,
            showPlaylistsCategory=true, showAllTracksCategory=true, showArtistsCategory=true, showAlbumsCategory=true, showFoldersCategory=true,
            showFoldersHierarchyCategory=true, showGenresCategory=true, showYearsCategory=true, showComposersCategory=true, showAlbumArtistsCategory=true,
            showMyFavoritesCategory=true, showRecentlyAddedCategory=true, showMostPlayedCategory=true, showRecentlyPlayedCategory=true,
            showAdditionalButtonsOverAlbumArt=false, showSleepTimerStatusOverAlbumArt=true,
            showQueueItemsCounter=true, lyricsKeepScreenOn=false,
            extraSpacingInListMenu=false, highlightPlayingTrackInLists=true,
            showFloatingButtonsInLists=true, showAddTracksButtonInPlaylists=true, showCategoryIconsInHomeWindow=true, showPlaybackCounts=true,
            showLastPlayedTime=true, showLibraryAddedTime=true, settingsButtonLongClickable=true, showSimpleSeekBar=false, totalTimeClickable=true,
            showTrackLabelIcons=true, showRewindForwardButtons=true, showQueueTitleWithSongLabels=true, readEmbeddedAlbumArts=true,
            downloadAlbumArtsOnStart=false, downloadArtistImagesOnStart=false, readAlbumArtsFromFilePaths=false, readTagsFromFilePaths=false,
            loadAlbumArtsInLists=true, loadArtistImagesInLists=true, showExtendedHeaderBar=true, showExtendedBottomBar=true, showBottomBarSeekBar=false,
            showBottomBarPreviousNextButtons=true, showBottomBarUpArrow=true,
            downloadAlbumArtWifiOnly=false, downloadArtistImageWifiOnly=false, closeAppOnNotificationSwipe=true, closeAppOnSleepTimer=false,
            closeAppOnBackPress=true;

    /**
     * Runs once when the service is created. It loads settings, then the locale, then paths and
     * folders, then the library reload, then PendingIntent flags and players, notification
     * channel, audio manager, call listener, receivers and media session, then the first
     * notification and optional start-on-launch playback, and finally the preferences binding.
     * Each later step relies on fields the earlier steps filled in.
     */
    @Override
    public void onCreate() {
        // One try block covers every preference read. If any getter throws, such as a
        // ClassCastException for a key stored with another type, all later reads are skipped,
        // those fields keep their initializers, and service_running is not written.
        try{
            prefs=getApplicationContext().getSharedPreferences("my_settings", android.content.Context.MODE_PRIVATE);
            prefsEditor=prefs.edit();
            lastPosition=prefs.getLong("cur_song_pos", 0);
            repeatMode=prefs.getInt("repeat", 0);
            shuffle=prefs.getBoolean("shuffle", false);
            currentPreset=prefs.getInt("cur_preset", 0);
            equalizerEnabled=prefs.getBoolean("eq_status", false);
            // Stored as an int and cast to short, so a stored value outside -32768..32767 wraps;
            // 40000, for example, becomes 40000 - 65536 = -25536.
            bassBoostLevel=(short) prefs.getInt("bb_level", 0);
            virtualizerLevel=(short) prefs.getInt("vr_level", 0);
            playSpeed=prefs.getInt("play_speed", 100);
            playPitch=prefs.getInt("play_pitch", 100);
            maxVolume=prefs.getInt("media_volume", 100);
            leftVolume=prefs.getInt("left_channel", 100);
            rightVolume=prefs.getInt("right_channel", 100);
            queueTitle=prefs.getString("queue_title", "");
            queueType=prefs.getString("queue_type", "");
            isQueueSelected=prefs.getBoolean("is_queue_selected", false);
            isQueueModified=prefs.getBoolean("is_queue_modified", false);

            visualizerStyle=prefs.getInt("visualizer_style", 1);

            // Here the getter default is true while the field initializer is false, so a fresh
            // install splits artists.
            splitArtists=prefs.getBoolean("split_artists", true);
            splitAlbums=prefs.getBoolean("split_albums", false);
            hideShortFiles=prefs.getBoolean("hide_short_files", false);
            scannerMatchTitleAndArtist=prefs.getBoolean("scanner_match_title_and_artist", false);
            // The getter default is true, unlike the false initializer, so the scanner-on-start
            // flag is on unless the user turned it off.
            runMediaScannerOnStart=prefs.getBoolean("run_media_scanner_on_start", true);
            removeDuplicateEntries=prefs.getBoolean("remove_duplicate_entries", true);
            removeEmptyEntries=prefs.getBoolean("remove_empty_entries", true);
            countPlaybacks=prefs.getBoolean("count_playbacks", true);
            countPlaybackTimes=prefs.getBoolean("count_playback_times", true);
            shortFilesDuration=prefs.getInt("short_files_duration", 15);
            recentSongsTimeSpan=prefs.getInt("recent_songs_time_span", 30);
            maxSpanRecentlyPlayed=prefs.getInt("max_span_recently_played", 10);
            minCountMostlyPlayed=prefs.getInt("min_count_mostly_played", 1);

            pauseOnAudioFocusLoss=prefs.getBoolean("pause_on_audio_focus_loss", true);
            // pause on a short (transient) audio focus loss
            pauseOnAudioFocusLossSmall=prefs.getBoolean("pause_on_audio_focus_loss_small", true);
            resumeOnAudioFocusGain=prefs.getBoolean("resume_on_audio_focus_gain", true);
            pauseWhenVolumeMuted=prefs.getBoolean("pause_when_volume_muted", false);
            resumeWhenVolumeUnMuted=prefs.getBoolean("resume_when_volume_un_muted", false);

            startPlaybackOnAppStart=prefs.getBoolean("start_playback_on_app_start", false);
            startPlaybackOnHeadphoneIn=prefs.getBoolean("start_playback_on_headphone_in", false);
            resumePlaybackOnHeadphoneIn=prefs.getBoolean("resume_playback_on_headphone_in", false);
            pausePlaybackOnHeadphoneOut=prefs.getBoolean("pause_playback_on_headphone_out", true);
            startPlaybackOnBluetoothIn=prefs.getBoolean("start_playback_on_bluetooth_in", false);
            resumePlaybackOnBluetoothIn=prefs.getBoolean("resume_playback_on_bluetooth_in", false);
            pausePlaybackOnBluetoothOut=prefs.getBoolean("pause_playback_on_bluetooth_out", true);
            startPlaybackOnBluetoothInBg=prefs.getBoolean("start_playback_on_bluetooth_in_bg", false);
            pausePlaybackOnAudioNoisy=prefs.getBoolean("pause_playback_on_audio_noisy", false);

            // Fade, cross-fade and seek-fade switches and durations are read together, and each
            // default matches the field initializer.
            legacyMode=prefs.getBoolean("legacy_mode", true);
            fadeInOut=prefs.getBoolean("fade_in_out", true);
            crossFade=prefs.getBoolean("cross_fade", true);
            fadeOnSeek=prefs.getBoolean("fade_on_seek", true);
            crossFadeOnShuffleOnly =prefs.getBoolean("cross_fade_on_shuffle_only", false);
            fadeInOutDuration=prefs.getInt("fade_in_out_duration", 2000);
            crossFadeDuration=prefs.getInt("cross_fade_duration", 2000);
            fadeOnSeekDuration=prefs.getInt("fade_on_seek_duration", 1500);

            lyricsTextSize=prefs.getInt("lyrics_text_size", 1);
            lyricsKeepScreenOn=prefs.getBoolean("lyrics_keep_screen_on", false);
            lyricsScreenPriority=prefs.getString("lyrics_screen_priority", "online");
            onlineLyricsType=prefs.getString("online_lyrics_type", "synced");
            lyricsSecondText=prefs.getString("lyrics_second_text", "artist");

            tagsReader=prefs.getString("tags_reader", "j_audio_tagger");
            // The getter default is true, unlike the false initializer, so tags are read from file
            // paths on a fresh install.
            readTagsFromFilePaths=prefs.getBoolean("read_tags_from_file_paths", true);

            downloadArtistImageWifiOnly=prefs.getBoolean("download_artist_image_wifi_only", false);
            downloadArtistImageSize=prefs.getString("download_artist_image_size", "1200");
            downloadArtistImagesOnStart=prefs.getBoolean("download_artist_images_on_start", false);
            albumArtSecondText=prefs.getString("album_art_second_text", "artist");
            downloadAlbumArtSize=prefs.getString("download_album_art_size", "1200");
            albumArtSearchLimit=prefs.getInt("album_art_search_limit", 10);
            downloadAlbumArtWifiOnly=prefs.getBoolean("download_album_art_wifi_only", false);
            readEmbeddedAlbumArts=prefs.getBoolean("read_embedded_album_arts", true);
            downloadAlbumArtsOnStart=prefs.getBoolean("download_album_arts_on_start", false);
            albumArtsReader=prefs.getString("album_arts_reader", "j_audio_tagger");
            // The key is spelled "read_albums_arts_from_file_paths" with an extra s, so any writer
            // must use that exact spelling or this read falls back to true.
            readAlbumArtsFromFilePaths=prefs.getBoolean("read_albums_arts_from_file_paths", true);

            sortSongs=prefs.getString("sort_songs", "name");
            sortAlbums=prefs.getString("sort_albums", "name");
            sortArtistAlbums=prefs.getString("sort_artist_albums", "name");
            sortGenreAlbums=prefs.getString("sort_genre_albums", "name");
            sortAlbumTracks=prefs.getString("sort_album_tracks", "name");
            sortArtists=prefs.getString("sort_artists", "name");
            // Both sort modes are constants, reset to "default" on each start rather than
            // restored.
            defaultSortMode="default";
            defaultSortMode2="default";
            sortGenres=prefs.getString("sort_genres", "name");
            sortFolders=prefs.getString("sort_folders", "name");
            sortFolderSongs=prefs.getString("sort_folder_songs", "name");
            sortArtistSongs=prefs.getString("sort_artist_songs", "name");
            sortGenreSongs=prefs.getString("sort_genre_songs", "name");
            sortAddToPlSongs=prefs.getString("sort_add_to_pl_songs", "name");
            sortSearchSongs=prefs.getString("sort_search_songs", "name");
            sortSearchAlbums=prefs.getString("sort_search_albums", "name");
            sortSearchArtists=prefs.getString("sort_search_artists", "name");
            sortYearSongs=prefs.getString("sort_year_songs", "name");
            sortYears=prefs.getString("sort_years", "year");
            sortYearAlbums=prefs.getString("sort_year_albums", "name");
            sortComposerSongs=prefs.getString("sort_composer_songs", "name");
            sortComposerAlbums=prefs.getString("sort_composer_albums", "name");
            sortComposers=prefs.getString("sort_composers", "name");
            sortAlbumArtistSongs=prefs.getString("sort_album_artist_songs", "name");
            sortAlbumArtistAlbums=prefs.getString("sort_album_artist_albums", "name");
            sortAlbumArtists=prefs.getString("sort_album_artists", "name");
            sortPlaylists=prefs.getString("sort_playlists", "name");

            // List layout types default to 2 for song, file, artist, folder, genre, year, composer
            // and playlist lists, and to 5 for album lists.
            songsListType = prefs.getInt("songs_list_type", 2);
            albumArtistSongsListType = prefs.getInt("album_artist_songs_list_type", 2);
            artistSongsListType = prefs.getInt("artist_songs_list_type", 2);
            composerSongsListType = prefs.getInt("composer_songs_list_type", 2);
            folderSongsListType = prefs.getInt("folder_songs_list_type", 2);
            genreSongsListType = prefs.getInt("genre_songs_list_type", 2);
            mostPlayedListType = prefs.getInt("most_played_songs_list_type", 2);
            recentlyAddedListType = prefs.getInt("recently_added_songs_list_type", 2);
            recentlyPlayedSongsListType = prefs.getInt("recently_played_songs_list_type", 2);
            searchSongsListType = prefs.getInt("search_songs_list_type", 2);
            yearSongsListType = prefs.getInt("year_songs_list_type", 2);
            albumSongsListType = prefs.getInt("album_songs_list_type", 2);
            favoritesListType = prefs.getInt("fav_songs_list_type", 2);
            plSongsListType = prefs.getInt("pl_songs_list_type", 2);
            queueSongsListType = prefs.getInt("queue_songs_list_type", 2);
            addToPlSongsListType = prefs.getInt("add_to_pl_songs_list_type", 2);
            albumsListType = prefs.getInt("albums_list_type", 5);
            albumArtistAlbumsListType = prefs.getInt("album_artist_albums_list_type", 5);
            artistAlbumsListType = prefs.getInt("artist_albums_list_type", 5);
            composerAlbumsListType = prefs.getInt("composer_albums_list_type", 5);
            genreAlbumsListType = prefs.getInt("genre_albums_list_type", 5);
            searchAlbumsListType = prefs.getInt("search_albums_list_type", 5);
            yearAlbumsListType = prefs.getInt("year_albums_list_type", 5);
            filesListType = prefs.getInt("files_list_type", 2);
            artistsListType = prefs.getInt("artists_list_type", 2);
            searchArtistsListType = prefs.getInt("search_artists_list_type", 2);
            foldersListType = prefs.getInt("folders_list_type", 2);
            genresListType = prefs.getInt("genres_list_type", 2);
            yearsListType = prefs.getInt("years_list_type", 2);
            composersListType = prefs.getInt("composers_list_type", 2);
            albumArtistsListType = prefs.getInt("album_artists_list_type", 2);
            playlistsListType = prefs.getInt("playlists_list_type", 2);

            // The getter default of true overrides the false initializer on a fresh install.
            showSimpleSeekBar=prefs.getBoolean("show_simple_seek_bar", true);
            totalTimeClickable=prefs.getBoolean("total_time_clickable", true);
            showTrackLabelIcons=prefs.getBoolean("show_track_label_icons", true);
            showAudioInfo=prefs.getBoolean("show_audio_info", true);
            showRewindForwardButtons=prefs.getBoolean("show_rewind_forward_buttons", true);
            runningSongLabels=prefs.getBoolean("running_song_labels", true);
            artistNameClickable=prefs.getBoolean("artist_name_clickable", true);
            queueTitleClickable=prefs.getBoolean("queue_title_clickable", true);
            showQueueTitleWithSongLabels=prefs.getBoolean("show_queue_title_with_song_labels", true);
            prevButtonRestartsSong=prefs.getBoolean("prev_button_restarts_song", true);
            showQueueItemsCounter=prefs.getBoolean("show_queue_items_counter", true);
            showAdditionalButtonsOverAlbumArt=prefs.getBoolean("show_additional_buttons_over_album_art", false);
            showSleepTimerStatusOverAlbumArt=prefs.getBoolean("show_sleep_timer_status_over_album_art", true);
            // The getter default here is 10, not the field's 30.
            fastForwardDuration=prefs.getInt("fast_forward_duration", 10);
            albumArtSwipeUpAction=prefs.getString("album_art_swipe_up_action", "lyrics");
            albumArtSwipeDownAction=prefs.getString("album_art_swipe_down_action", "back");
            // The getter default "previous_next" differs from the initializer "prev_next", so both
            // strings can appear in this field.
            albumArtSwipeLeftRightAction=prefs.getString("album_art_swipe_left_right_action", "previous_next");
            // The getter default "over_album_art" differs from the initializer "below_album_art".
            songLabelsPosition=prefs.getString("song_labels_position", "over_album_art");
            albumArtClickAction=prefs.getString("album_art_click_action", "go_to_album");
            showExtendedHeaderBar=prefs.getBoolean("show_extended_header_bar", true);
            showExtendedBottomBar=prefs.getBoolean("show_extended_bottom_bar", true);
            showBottomBarSeekBar=prefs.getBoolean("show_bottom_bar_seek_bar", false);
            showBottomBarPreviousNextButtons=prefs.getBoolean("show_bottom_bar_previous_next_buttons", true);
            showBottomBarUpArrow=prefs.getBoolean("show_bottom_bar_up_arrow", true);
            defaultTab=prefs.getString("default_tab", "home_window");
            loadAlbumArtsInLists=prefs.getBoolean("load_album_arts_in_lists", true);
            loadArtistImagesInLists=prefs.getBoolean("load_artist_images_in_lists", true);
            extraSpacingInListMenu=prefs.getBoolean("extra_spacing_in_list_menu", false);
            highlightPlayingTrackInLists=prefs.getBoolean("highlight_playing_track_in_lists", true);
            showFloatingButtonsInLists=prefs.getBoolean("show_floating_buttons_in_lists", true);
            showAddTracksButtonInPlaylists=prefs.getBoolean("show_add_tracks_button_in_playlists", true);
            showCategoryIconsInHomeWindow=prefs.getBoolean("show_category_icons_in_home_window", true);
            cancelSelectionModeOnZero=prefs.getBoolean("cancel_selection_mode_on_zero", true);
            openPlayerScreenOnSongClick=prefs.getBoolean("open_player_screen_on_song_click", false);
            showPlaybackCounts=prefs.getBoolean("show_playback_counts", true);
            showLastPlayedTime=prefs.getBoolean("show_last_played_time", true);
            showLibraryAddedTime=prefs.getBoolean("show_library_added_time", true);
            settingsButtonLongClickable=prefs.getBoolean("settings_button_long_clickable", true);
            showPlaylistsCategoryOnHomeWindow=prefs.getBoolean("show_playlists_category_on_home_window", true);
            showAllTracksCategoryOnHomeWindow=prefs.getBoolean("show_all_tracks_category_on_home_window", true);
            showArtistsCategoryOnHomeWindow=prefs.getBoolean("show_artists_category_on_home_window", true);
            showAlbumsCategory=prefs.getBoolean("show_albums_category_on_home_window", true);
            showFoldersCategoryOnHomeWindow=prefs.getBoolean("show_folders_category_on_home_window", true);
            showFoldersHierarchyCategoryOnHomeWindow=prefs.getBoolean("show_folders_hierarchy_category_on_home_window", true);
            showGenresCategoryOnHomeWindow=prefs.getBoolean("show_genres_category_on_home_window", true);
            showYearsCategoryOnHomeWindow=prefs.getBoolean("show_years_category_on_home_window", true);
            showComposersCategoryOnHomeWindow=prefs.getBoolean("show_composers_category_on_home_window", true);
            showAlbumArtistsCategoryOnHomeWindow=prefs.getBoolean("show_album_artists_category_on_home_window", true);
            showMyFavoritesCategoryOnHomeWindow=prefs.getBoolean("show_my_favorites_category_on_home_window", true);
            showRecentlyAddedCategory=prefs.getBoolean("show_recently_added_category_on_home_window", true);
            showMostPlayedCategoryOnHomeWindow=prefs.getBoolean("show_most_played_category_on_home_window", true);
            showRecentlyPlayedCategoryOnHomeWindow=prefs.getBoolean("show_recently_played_category_on_home_window", true);

            closeAppOnSleepTimer=prefs.getBoolean("close_app_on_sleep_timer", false);
            closeAppOnNotificationSwipe=prefs.getBoolean("close_app_on_notification_swipe", true);
            closeAppOnBackPress=prefs.getBoolean("close_app_on_back_press", true);

            cancelShuffleOnQueueChange=prefs.getBoolean("cancel_shuffle_on_queue_change", true);
            cancelShuffleOnPlayAll=prefs.getBoolean("cancel_shuffle_on_play_all", true);
            cancelShuffleOnPlayCategory =prefs.getBoolean("cancel_shuffle_on_play_category", true);

            searchRelatedText=prefs.getBoolean("search_related_text", false);
            searchAllFields=prefs.getBoolean("search_all_fields", true);
            playSearchResults=prefs.getBoolean("play_search_results", false);

            // Written last in the block, so the flag is stored only when every read before it
            // succeeded. commit() writes synchronously, unlike apply(), so the value is on disk
            // before onCreate continues.
            prefsEditor.putBoolean("service_running", true);
            prefsEditor.commit();

            // Widget state lives in a separate "widget_settings" file with its own editor;
            // savePlaybackState writes the playback snapshot there.
            widgetPrefs=getApplicationContext().getSharedPreferences("widget_settings", Context.MODE_PRIVATE);
            preferencesEditor=widgetPrefsEditor=widgetPrefs.edit();
        }catch (Exception ignored){}

        try {
            // Relies on prefs from the block above; if prefs is null this throws and the catch
            // skips locale setup entirely.
            String lang = prefs.getString("language", "system");
            if(!lang.equals("system")) {
                setAppLocale(this, lang);
            } else {
                // With the "system" choice, the device's current language code (for example "en")
                // is applied, so a locale is always set explicitly.
                setAppLocale(this, Locale.getDefault().getLanguage());
            }
        }catch (Exception ignored){}

        try {
            // If getFilesDir() returns "/x/files", musicPlayerDir becomes "/x/files/music_player/"
            // and playlistsDir becomes "/x/files/music_player/playlists/".
            musicPlayerDir=getFilesDir().getPath() + "/music_player/";
            playlistsDir=musicPlayerDir + "playlists/";
            albumArtsDir=musicPlayerDir + "album_arts/";
            songArtsDir=musicPlayerDir + "song_arts/";
            lyricsDir=musicPlayerDir + "lyrics/";
            plainLyricsDir=musicPlayerDir + "plain_lyrics/";
            artistImagesDir=musicPlayerDir + "artist_images/";
            // These are plain file paths; only the directories below are created here, and the
            // files themselves are not touched.
            ignoreFoldersFile=musicPlayerDir + "ignore_folders";
            shuffleQueueFile=musicPlayerDir + "shuffle_queue";
            unshuffleQueueFile=musicPlayerDir + "unshuffle_queue";
            favoritesFile=musicPlayerDir + "favorites";
            editTagsFile=musicPlayerDir + "edit_tags";
            recentlyPlayedFile=musicPlayerDir + "recently_played";
            mostPlayedFile=musicPlayerDir + "most_played";
            savedPresetsFile=musicPlayerDir + "saved_presets";
            unFoundFilesFile=musicPlayerDir + "un_found_files";

            // mkdirs creates any missing parents and returns false for a folder that already
            // exists. The result is ignored, so running this on every start leaves existing
            // folders as they are.
            new File(musicPlayerDir).mkdirs();

            new File(playlistsDir).mkdirs();
            new File(albumArtsDir).mkdirs();
            new File(songArtsDir).mkdirs();
            new File(lyricsDir).mkdirs();
            new File(plainLyricsDir).mkdirs();
            new File(artistImagesDir).mkdirs();
        }catch (Exception ignored){}

        // Not inside a try block, so an exception here leaves onCreate before the players,
        // receivers and session are set up.
        reloadLibrary();

        try{
            // FLAG_IMMUTABLE is required for PendingIntents on Android 12 and later.
            // FLAG_UPDATE_CURRENT makes an existing matching intent take the new extras.
            pendingIntentFlags=PendingIntent.FLAG_UPDATE_CURRENT|PendingIntent.FLAG_IMMUTABLE;
        }catch (Exception ignored){}

        try {
            // Each player is assigned and asked for its session id in one expression, so the id
            // always belongs to the instance now held in the field.
            sessionIdA=(mediaPlayer=new MediaPlayer()).getAudioSessionId();
            sessionIdB=(playerB=new MediaPlayer()).getAudioSessionId();
            // Playback always starts on mediaPlayer with mode 1, whatever mode was in use before.
            currentPlayer=mediaPlayer;
            playbackMode=1;
            // Both session ids go to the effects set-up, so effects apply to whichever player is
            // current.
            initAudioEffects(sessionIdA, sessionIdB);
        }catch (Exception ignored){currentPlayer=null;}

        try{
            notificationManager=(NotificationManager)getSystemService(Context.NOTIFICATION_SERVICE);
            // IMPORTANCE_LOW posts without sound. Creating a channel whose id already exists does
            // not reset the importance the user picked for it.
            notificationChannel=new NotificationChannel("PowerAudioPlusNotifyID", appName, NotificationManager.IMPORTANCE_LOW);
            notificationManager.createNotificationChannel(notificationChannel);
        } catch (Exception ignored){}

        try {
            audioManager=(AudioManager)getSystemService(Context.AUDIO_SERVICE);
        }catch (Exception e){audioManager=null;}

        try{
            // Only the ringing state is handled. Idle and off-hook states do nothing here, so
            // resuming after a call has to rely on pausedByPhoneCall elsewhere.
            phoneStateListener=new PhoneStateListener(){
                @Override
                public void onCallStateChanged(int state, String incomingNumber){
                    if (state==TelephonyManager.CALL_STATE_RINGING){
                        // The flag is set only when music was actually playing, so a call that
                        // rings during silence never causes a later resume.
                        if (isPlaying()){pausePlayback();pausedByPhoneCall=true;}
                    }
                    super.onCallStateChanged(state, incomingNumber);
                }
            };
            telephonyManager=(TelephonyManager)getSystemService(Context.TELEPHONY_SERVICE);
            // Any exception from listen, for example when the phone-state permission is missing,
            // only leaves calls unobserved.
            telephonyManager.listen(phoneStateListener, PhoneStateListener.LISTEN_CALL_STATE);
        }catch (Exception ignored){}

        try {
            // ACTION_AUDIO_BECOMING_NOISY is broadcast when audio is about to move from headphones
            // to the speaker. If any registration below throws, every later one is skipped.
            IntentFilter becomingNoisyFilter=new IntentFilter(AudioManager.ACTION_AUDIO_BECOMING_NOISY);
            registerReceiver(becomingNoisyReceiver, becomingNoisyFilter);
            IntentFilter headsetFilter=new IntentFilter(Intent.ACTION_HEADSET_PLUG);
            registerReceiver(headsetReceiver, headsetFilter);
            // One bluetoothReceiver receives headset connection changes plus ACL connect and
            // disconnect, so it has to tell the three actions apart by the intent action.
            IntentFilter bluetoothFilter=new IntentFilter(BluetoothHeadset.ACTION_CONNECTION_STATE_CHANGED);
            registerReceiver(bluetoothReceiver, bluetoothFilter);
            IntentFilter bluetoothFilter2=new IntentFilter(BluetoothDevice.ACTION_ACL_CONNECTED);
            registerReceiver(bluetoothReceiver, bluetoothFilter2);
            IntentFilter bluetoothFilter3=new IntentFilter(BluetoothDevice.ACTION_ACL_DISCONNECTED);
            registerReceiver(bluetoothReceiver, bluetoothFilter3);
            // With notifyForDescendants true, a change to any Settings.System value, the volume
            // among them, triggers volumeObserver, not just a single key.
            getContentResolver().registerContentObserver(Settings.System.CONTENT_URI, true, volumeObserver);
        }catch (Exception ignored){}

        try {
            mediaSession=new MediaSession(getApplicationContext(), appName);
            // These flags let the session receive hardware media buttons and transport controls
            // from outside the app.
            mediaSession.setFlags(MediaSession.FLAG_HANDLES_MEDIA_BUTTONS | MediaSession.FLAG_HANDLES_TRANSPORT_CONTROLS);
            mediaSession.setCallback(new MediaSession.Callback() {
                @Override
                public void onPause() {
                    super.onPause();
                    // Pause from a headset button or lock screen goes to the same pause() as the
                    // app's own controls.
                    pausePlayback();
                }
                @Override
                public void onPlay() {
                    super.onPlay();
                    // The isPlaying check stops a repeated play command from restarting playback
                    // that is already running.
                    if (!isPlaying()){
                        resumePlayback();
                    }
                }
                @Override
                public void onSeekTo(long position) {
                    super.onSeekTo(position);
                    // The session position is a long but is cast to int; a position over
                    // 2147483647 ms (about 24.8 days) would wrap negative.
                    seek((int) position);
                }
                @Override
                public void onSkipToNext() {
                    super.onSkipToNext();
                    // Next is routed to playNext, while previous goes to skipBackOrPrevious, which
                    // may restart the track rather than change it.
                    playNext();
                }
                @Override
                public void onSkipToPrevious() {
                    super.onSkipToPrevious();
                    skipBackOrPrevious();
                }
                @Override
                public void onStop() {
                    super.onStop();
                    // Stop is handled as a pause plus a rewind to 0, so the players stay prepared
                    // and a later play starts from the beginning.
                    pausePlayback();
                    seek(0L);
                }
            });
        }catch (Exception ignored){}

        try {
            // The notification is posted before any playback starts, so the service is visible
            // right after creation.
            showNotification(false);
        }catch (Exception ignored){}

        try {
            // Runs last among the playback steps because it needs both the loaded start flag and
            // the built players.
            if (startPlaybackOnAppStart) {
                if (playFromQueueOnStart) {
                    // playFromQueueOnStart is never read from prefs, so this branch follows the
                    // field's initial value; otherwise playback resumes only when nothing is
                    // playing.
                    setPendingAction(1);
                } else {
                    if (!isPlaying()) {
                        resumePlayback();
                    }
                }
            }
        }catch (Exception ignored){}

        // Outside any try block and called last, so it runs only if every earlier unguarded step
        // returned normally.
        bindPreferencesService();
    }

	/*
	 * Runs as a sticky background Android service that owns playback state, several MediaPlayer
	 * instances, audio effects and every user setting the screens read and write through plain getters
	 * and setters. Commands from media buttons, the notification, widgets and Bluetooth arrive as
	 * boolean extras in onStartCommand and are routed to play, pause, skip or close helpers. Long
	 * jobs, artist-image download and storage scanning, run on worker threads and post their
	 * completion back through a Handler so that the busy flags are cleared on the calling thread.
	 * Track lookups search songList, and next-track choice walks queueIds or unshuffledQueueIds depending on
	 * shuffle.
	 */
    ArtistImageFetcher artistImageTask;
    Virtualizer virtualizer1;
    Virtualizer vViz;
    /**
     * Holds boxed Long track ids; moveQueueItem casts each element to Long.
     */
    ArrayList queueItems;
    String searchTerm;
    ArrayList equalizerPresets;
    boolean extraListPadding=false;
    boolean crossfadeActive=false;
    int intervalSeconds=30;
    boolean useUSBStorage=false;
    boolean backgroundScan=true;
    boolean scannerDeepScan=false;
    boolean enableTagger=true;
    boolean notificationShown=true;
    boolean autoAdvance=true;
    boolean scanInProgress=false;
    String statusMessage="";
    boolean startLastSongAtBluetoothInSource=false;
    boolean startLastSongAtBluetoothInBg=false;
    String lyricsDownloadRule="synced";
    String tagVersion="j_audio_tagger";
    boolean downloadArtistImagesWifiOnly=false;
    boolean autoDownloadArtistImages=false;
    boolean showListArt=true;
    boolean showArt2=true;
    boolean headSetSwitch=false;
    boolean toggleFav=true;
    boolean sourceTitleColor=true;
    boolean tagUpdates=true;
    boolean trackNumberDisplay=true;
    boolean artistNameSync=true;
    boolean shuffleRepeat=true;
    boolean queueDirty=false;
    boolean sortByTitle=true;
    boolean fullscreenModeOnStart=true;
    boolean allowTrackSwipe=true;
    boolean looping=true;
    boolean allowDragReorderPlaylist=true;
    int eqPreset=0;
    short vizBoostLevel=0; //0 - MAX_STRENGTH (1000)
    int setAudioSpeed=100;
    int setAudioPitch=100;
    boolean showingQueue=false;
    String homeDirectory="";
    String sortingSongs="name";
    String sortingAlbums="name";
    String sortingArtistAlbums="name";
    String sortingComposerAlbums="name";
    String artistsViewType="default";
    String sortingArtists="name";
    String foldersViewType="default";
    String sortingGenres="name";
    String sortingFolders="name";
    String sortingLabels="name";
    String sortingArtistSongs="name";
    String sortingComposerSongs="name";
    String sortingPerformers="name";
    String sortingGenreSongs="name";
    String sortingPlaylistSongs="name";
    String sortingSearchedSongs="name";
    String sortingSearchedAlbums="name";
    String sortingSearchedArtists="name";
    String sortingYears="year";
    String sortingYearSongs="name";
    String sortingLyricists="name";
    String sortingCopyrights="name";
    String sortingWebsites="name";
    String sortingAuthors="name";
    String sortingPublishers="name";
    String sortingWriters="name";
    String sortingYearAlbums="name";
    int songsListMode=2;
    int albumsListMode=2;
    int artistsListMode=2;
    int genresListMode=2;
    int foldersListMode=2;
    int playlistsListMode=2;
    int composersListMode=2;
    int yearsListMode=2;
    int artistSongsListMode=2;
    int albumSongsListMode=2;
    int bitrateUpperLimit=2;
    int genreSongsListMode=2;
    int folderSongsListMode=2;
    int tagVersionNumber=2;
    int yearSongsListMode=2;
    int composerSongsListMode=2;
    int songsGridCount=5;
    int albumsGridCount=5;
    int artistsGridCount=5;
    int genresGridCount=5;
    int foldersGridCount=5;
    int yearAlbumsListType=5;
    int searchSongsListMode=2;
    int searchAlbumsListMode=2;
    int searchArtistsListMode=2;
    int recentSongsListMode=2;
    int recentAlbumsListMode=2;
    int yearsListType=2;
    int mostPlayedListMode=2;
    int queueListMode=2;
    int playlistSongsListMode=2;
    Bitmap coverBitmap=null;

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        try{
            showToastMessage(getString(R.string.error_playing_this_media_file));}catch (Exception ignored){}
        return true;
    }

    @Override
    public void onRebind(Intent intent) {
        super.onRebind(intent);
    }

    @Override
    public void onSeekComplete(MediaPlayer mp) {
        try{
            currentPlayer.start();
            showNotification(true);}catch (Exception ignored){}
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        //intent can be null
        try{if(intent.getExtras()!=null){
            if (intent.getBooleanExtra("media_play", false)) {
                if(isLoading)setPendingAction(1);
                else if(!isPlaybackActive())resumePlayback();
            } else if (intent.getBooleanExtra("media_pause", false)) {
                pauseOrStopPlayback();
            } else if (intent.getBooleanExtra("media_prev", false)) {
                if(isLoading)setPendingAction(3);
                else skipBackOrPrevious();
            } else if (intent.getBooleanExtra("media_next", false)) {
                if(isLoading)setPendingAction(4);
                else playNext();
            }
            else if (intent.getBooleanExtra("notify_play_pause", false)) {
                if(isLoading)setPendingAction(5);
                else if(!isPlaybackActive())
                    resumePlayback();else pauseOrStopPlayback();
            }
            else if (intent.getBooleanExtra("notify_prev", false)) {
                if(isLoading)setPendingAction(3);
                else skipBackOrPrevious();
            }
            else if (intent.getBooleanExtra("notify_next", false)) {
                if(isLoading)setPendingAction(4);
                else playNext();
            }
            else if (intent.getBooleanExtra("notify_close", false)) {
                closeApp();
            }
            else if (intent.getBooleanExtra("widget_play_pause", false)) {
                if(isLoading)
                {setPendingAction(5);updateWidget(2);updateWidget2(2);}
                else if(!isPlaybackActive())
                    resumePlayback();else pauseOrStopPlayback();
            }
            else if (intent.getBooleanExtra("widget_prev", false)) {
                if(isLoading){setPendingAction(3);updateWidget(1);updateWidget2(1);}
                else skipBackOrPrevious();
            }
            else if (intent.getBooleanExtra("widget_next", false)) {
                if(isLoading){setPendingAction(4);updateWidget(3);updateWidget2(3);}
                else playNext();
            }
            else if (intent.getBooleanExtra("bluetooth_in", false)) {
                // Resuming on Bluetooth connect needs both preference flags set; if either is
                // false the broadcast is ignored.
                if (startPlaybackOnBluetoothIn && startPlaybackOnBluetoothInBg) {
                    if(isLoading)setPendingAction(1);
                    else if (!isPlaybackActive())
                        resumePlayback();
                }
            }
            else if (intent.getBooleanExtra("fill_widget_details", false)) {
                updateWidget(isPlaybackActive());
                updateWidget2(isPlaybackActive());
            }
        }}catch (Exception ignored){}
        return START_STICKY;
    }

    @Override
    public boolean onUnbind(Intent intent) {
        // Returning false means onRebind will not be called when clients bind again later.
        return false;
    }
    /**
     * Stops fadeInTask2 only while its thread is still alive; a null or finished task is left
     * alone.
     */
    public void cancelFadeInTask2(){
        try{
            if(fadeInTask2!=null){if(fadeInTask2.isAlive())fadeInTask2.cancel();}
        }catch (Exception ignored){}
    }
    public short[] getBandLevelRange() {
        return bandLevelRange;
    }
    // Returns -1 at the end of the queue unless repeat mode 2 wraps around to the first track
    public long getNextTrackId() {
        try{
            if(shuffle){
                if(queueIds.size()==0){showToastMessage(getString(R.string.empty_queue));return -1;}
                // currentSongId is autoboxed to Long here, so indexOf matches only if the list
                // stores Long values rather than other number types.
                int songPosition = queueIds.indexOf(currentSongId);
                if (songPosition == (queueIds.size() - 1)) {
                    //go to first song
                    if (repeatMode==2)return queueIds.get(0);else return -1;

                } else if (songPosition >= 0)return queueIds.get(songPosition + 1);else return queueIds.get(0);
            }else {
                if(unshuffledQueueIds.size()==0){showToastMessage(getString(R.string.empty_queue));
                    return -1;}
                int songPosition = unshuffledQueueIds.indexOf(currentSongId);
                if (songPosition == (unshuffledQueueIds.size() - 1)) {
                    //go to first song
                    if (repeatMode==2)return unshuffledQueueIds.get(0);else return -1;

                } else if (songPosition >= 0)return unshuffledQueueIds.get(songPosition + 1);else return unshuffledQueueIds.get(0);
            }
        }catch (Exception ignored){}return -1;
    }
    public String getPerformerSortKey() {
        return sortingPerformers;
    }
    public boolean isLooping() {
        return looping;
    }
    public boolean isShowAllTracksCategory() {
        return showAllTracksCategoryOnHomeWindow;
    }
    /**
     * Forwards the text to each listener's onSortChanged; an exception from one listener ends the
     * loop, so later listeners in the list are not told.
     */
    public void notifyListenersMessage(String message) {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                PlaylistListener listener = (PlaylistListener) listeners.get(i);
                listener.onSortChanged(message);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Restores every sort key and view type to its field initializer; sortYears is the one key
     * whose default is "year" instead of "name", so keep both places in step when adding a key.
     */
    public void resetSortSettings(){try{
        sortAddToPlSongs="name";
        sortAlbumArtistAlbums="name";
        sortAlbumArtistSongs="name";
        sortAlbumArtists="name";
        sortAlbumTracks="name";
        sortAlbums="name";
        sortArtistAlbums="name";
        sortArtistSongs="name";
        sortArtists="name";
        sortComposerAlbums="name";
        sortComposerSongs="name";
        sortComposers="name";
        sortFolderSongs="name";
        sortFolders="name";
        sortGenreAlbums="name";
        sortGenreSongs="name";
        sortGenres="name";
        sortPlaylists="name";
        sortSearchAlbums="name";
        sortSearchArtists="name";
        sortSearchSongs="name";
        sortSongs="name";
        sortYearAlbums="name";
        sortYearSongs="name";
        sortYears="year";
        artistsViewType="default";
        foldersViewType="default";}catch (Exception ignored){}}
    public void setStatusMessage(String statusMessage1) {this.statusMessage=statusMessage1;}
    public void setCoverBitmap(Bitmap bitmapImage) {coverBitmap=bitmapImage;}
    public void setShowGenresCategory(boolean show) {
        this.showGenresCategoryOnHomeWindow=show;
    }
    public void setArtistNameSync(boolean artistNameSync) {
        this.artistNameSync=artistNameSync;
    }
    /**
     * Cancels fadeOutTask only if its thread is still alive, using the same guard pattern as
     * cancelFadeInTask2 and stopScanTask.
     */
    public void cancelFadeOutTask() {
        try{
            if(fadeOutTask!=null){
                if(fadeOutTask.isAlive())fadeOutTask.cancel();
            }
        }catch (Exception ignored){}
    }
    public int getBandCount() {
        return bandCount;
    }
    public String getLyricsSyncType(){return onlineLyricsType;}
    public String getLabelSortKey() {
        return sortingLabels;
    }
    public boolean isResumeWhenVolumeUnMuted() {
        return resumeWhenVolumeUnMuted;
    }
    public boolean isShowArtistsCategory() {
        return showArtistsCategoryOnHomeWindow;
    }
    /**
     * Calls onRepeatChanged(true) on every listener, stopping early if one throws.
     */
    public void notifyListenersPrepared() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                PlaylistListener listener = (PlaylistListener) listeners.get(i);
                listener.onRepeatChanged(true);
            }
        } catch (Exception ignored) {}
    }
    public void resetTaggerKey() {
        try {
            tagsReader="j_audio_tagger";
        } catch (Exception ignored) {}
    }
    public void setScanProgressText(String text) {
        this.scanProgressText=text;
    }
    public void setArtUri(Uri artUri2) {
        try{
            artUri=artUri2;}catch (Exception ignored){}
    }
    public void setTagUpdates(boolean tagUpdates) {
        this.tagUpdates=tagUpdates;
    }
    /**
     * Accepts only 0 to 1000 and only when both virtualizers exist; out-of-range values or a
     * missing effect leave virtualizerLevel unchanged. A strength of 0 disables both effects rather
     * than just setting zero strength, and both are always given the same value.
     */
    public void setVirtualizerStrength(short strength) {
        try{
            if (virtualizer!=null && secondVirtualizer!=null && strength >= 0 && strength <= 1000) {
                virtualizerLevel= strength;
                virtualizer.setEnabled(strength !=0);
                secondVirtualizer.setEnabled(virtualizerLevel !=0);
                virtualizer.setStrength(strength);
                secondVirtualizer.setStrength(strength);
            }
        }catch (Exception ignored){}
    }
    /**
     * Cancelling sets the task's cancelled flag, which the scan loops in scanStorageForMusic check
     * before each file, so the scan stops between files rather than mid-read.
     */
    public void stopScanTask() {
        try{if(mediaScanTask!=null){if(mediaScanTask.isAlive())mediaScanTask.cancel();}}catch (Exception ignored){}
    }
    public short getBassLevel() {
        return bassBoostLevel;
    }
    /**
     * Linear scan of songList returning the first Track with the id, or null when none matches or
     * the list is unset.
     */
    public Song findSongById(long songId) {
        try{for(int i=0;i<songList.size();i++){if(songList.get(i).getId()==songId){
            return songList.get(i);}}}catch (Exception ignored){}
        return null;
    }
    public String getComposerSortKey() {
        return sortingComposerAlbums;
    }
    public boolean isAutoAdvance() {
        return autoAdvance;
    }
    public boolean isShuffleRepeat() {
        return shuffleRepeat;
    }
    /**
     * Calls onLoopChanged(true) on every listener, stopping early if one throws.
     */
    public void notifyListenersLoading() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                PlaylistListener listener = (PlaylistListener) listeners.get(i);
                listener.onLoopChanged(true);
            }
        }
        catch (Exception ignored){}
    }
    /**
     * Restores every list layout (one field per *_list_type key) to its default (2, or 5 for the album grids);
     * keep these values equal to the onCreate defaults.
     */
    public void resetListTypes() {
        try {
            addToPlSongsListType=2;
            albumArtistAlbumsListType=5;
            albumArtistSongsListType=2;
            albumArtistsListType=2;
            albumSongsListType=2;
            albumsListType=5;
            artistAlbumsListType=5;
            artistSongsListType=2;
            artistsListType=2;
            composerAlbumsListType=5;
            composerSongsListType=2;
            composersListType=2;
            favoritesListType=2;
            filesListType=2;
            folderSongsListType=2;
            foldersListType=2;
            genreAlbumsListType=5;
            genreSongsListType=2;
            genresListType=2;
            mostPlayedListType=2;
            plSongsListType=2;
            playlistsListType=2;
            queueSongsListType=2;
            recentlyAddedListType=2;
            recentlyPlayedSongsListType=2;
            searchAlbumsListType=5;
            searchArtistsListType=2;
            searchSongsListType=2;
            songsListType=2;
            yearAlbumsListType=5;
            yearSongsListType=2;
            yearsListType=2;
        }
        catch (Exception ignored){}
    }
    public void setCurrentPath(String currentPath) {
        this.currentPath=currentPath;
    }
    public void setCrossfadeActive(boolean crossfadeActive) {
        this.crossfadeActive=crossfadeActive;
    }
    public void setTrackNumberDisplay(boolean trackNumberDisplay) {
        this.trackNumberDisplay=trackNumberDisplay;
    }
    public void setYearAlbumsListType(int type) {
        this.yearAlbumsListType=type;
    }
    /**
     * Cancels the pending countdown and clears lastSongId to 0; calling it again with no timer
     * does nothing.
     */
    public void cancelSleepTimer(){
        try{
            if (sleepTimer != null){sleepTimer.cancel();sleepTimer = null;lastSongId=0;}
        }catch (Exception ignored){}
    }
    /**
     * Keeps a seek target at least one second plus the fade length before the end so the fade can
     * still complete. Example: a 200000 ms track with a 2000 ms fade caps the position at 197000;
     * without crossfade the cap is 199000. Positions below the cap pass through unchanged.
     */
    public long clampSeekPosition(long position) {
        if(isCrossFadeActive())return Math.min(position, getTrackDuration()-crossFadeDuration-1000L);
        else if(fadeInOut)return Math.min(position, getTrackDuration()-fadeInOutDuration-1000L);
        else return Math.min(position, getTrackDuration()-1000L);
    }
    /**
     * Returns the first track whose title and artist text both match exactly (case-sensitive); a
     * track with a null title throws, which ends the search and returns null.
     */
    public Song findSongByTitleArtist(String songTitle, String artist) {
        try{for(int i=0;i<songList.size();i++){if(songList.get(i).getTitle().equals(songTitle) && songList.get(i).getArtistNames().equals(artist)){
            return songList.get(i);}}}catch (Exception ignored){}return null;
    }
    public String getCopyrightSortKey() {
        return sortingCopyrights;
    }
    public boolean isNotificationShown() {
        return notificationShown;
    }
    public boolean isKeepScreenOn() {
        return keepScreenOn;
    }
    /**
     * Used for every pause command: legacyMode chooses pauseCurrent, otherwise the fading
     * stopPlayback path runs.
     */
    public void pauseOrStopPlayback() {
        if(legacyMode)
        pauseCurrent();
        else {stopPlayback();}
    }
    /**
     * Skips when Wi-Fi is required and absent, or when a download is already running;
     * artistDownloadInProgress is set here and cleared only by the final posted runnable. The
     * Handler binds to the calling thread's Looper, so this must be called from a thread that has
     * one, normally the main thread.
     */
    public void downloadArtistImages() {try {
        if (downloadArtistImageWifiOnly && !isOnWifi()) return;
        if (artistDownloadInProgress) return;
        artistDownloadInProgress = true;
        Handler mainHandler=new Handler();
        artistImageTask = new ArtistImageFetcher(this, songList,downloadArtistImageSize) {
            @Override
            public void run() {
                artistNames = new ArrayList<>();
                artistNames.addAll(collectUniqueValues(songs));
                try {
                    // The cancelled flag is checked before each artist, so cancelling stops
                    // between downloads.
                    for (int i = 0; i < artistNames.size() && !cancelled; i++) {
                        // Status text shows the artist and a one-based counter, e.g. the third of
                        // 12 artists reads "...3/12".
                        try{
                            ((MainService)context).setStatusMessage(context.getString(R.string.downloading_artist_images) + artistNames.get(i)+"..."+(i+1)+"/"+artistNames.size());
                        }catch (Exception ignored){}
                        // Skip already cached artists
                        if (hasCachedImage( context,(String) artistNames.get(i))) continue;
                        Bitmap img = fetchArtistImage(searchArtistMbid((String) artistNames.get(i)));
                        if (img != null) {
                            saveImage( context,(String) artistNames.get(i), img);
                            // Each saved image triggers an immediate refresh on the handler
                            // thread, so pictures appear one by one instead of only after the
                            // whole batch.
                            mainHandler.post(new Runnable() {
                                @Override
                                public void run() {
                                    MainService.this.searchFor("refresh_artists_and_composers");
                                }
                            });
                        }
                    }
                } catch (Exception ignored) {}
                try{
                    ((MainService)context).setStatusMessage("");
                }catch (Exception ignored){}
                // Clearing the busy flag on the handler thread, after the status reset, keeps a
                // new download from starting until this one's refresh has been queued.
                mainHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        MainService.this.artistDownloadInProgress = false;
                        MainService.this.searchFor("refresh_artists_and_composers");
                    }
                });
            }
        };artistImageTask.start();
    }catch (Exception ignored){artistDownloadInProgress = false;}}
    public void setShowingQueue(boolean showingQueue) {
        this.showingQueue=showingQueue;
    }
    /**
     * Pitch is a percentage from 50 to 200, applied as a factor: 150 becomes 1.5f. Out-of-range
     * values are dropped before being stored; in-range values are stored even with no current
     * player, so playPitch always reflects the last accepted request.
     */
    public void setPlaybackPitch(int playPitch) {
        if(playPitch<50||playPitch > 200) return;
        try{
        this.playPitch=playPitch;
        MediaPlayer p=currentPlayer;if(p!=null){
        p.setPlaybackParams(p.getPlaybackParams()
                .setPitch(this.playPitch/100f));
        }
        }catch (Exception ignored){}
    }
    public void setFullscreenMode(boolean fullscreenMode) {
        this.fullscreenModeOnStart=fullscreenMode;

    }
    public void setBitrateUpperLimit(int maxBitRate) {
        bitrateUpperLimit=maxBitRate;
    }
    /**
     * Removes then inserts, so toPosition indexes the shortened list: moving index 0 to 2 in [a,
     * b, c, d] gives [b, c, a, d].
     */
    public void moveQueueItem(int fromPosition, int toPosition) {try{
            long item = (Long) queueItems.get(fromPosition);
            queueItems.remove(fromPosition);
            queueItems.add(toPosition,item);
        }catch (Exception ignored){}}
    /**
     * Encodes balance as one signed number: left at 70 and right at 100 gives 30, left at 100 and
     * right at 60 gives -40, and both at 100 give 0. Left is checked first, so if both are below
     * 100 only the left reduction is reported.
     */
    public int getBalance() {
        if(leftVolume==100&&rightVolume==100)return 0;
        else if(leftVolume<100)return 100-leftVolume;
        else if(rightVolume<100)return (100-rightVolume)*-1;
        return 0;
    }
    public ArrayList getSongList() {
        return songList;
    }
    public String getLyricsSortKey() {
        return sortingLyricists;
    }
    public boolean isCrossFade() {
        return crossFade;
    }
    public boolean isQueueDirty() {
        return queueDirty;
    }
    /**
     * Acts only when a player exists and playing is true, and flips playing first so that a
     * repeated pause does nothing; the notification and library reload below still run every time.
     */
    public void stopPlayback() {
        try {
            if (currentPlayer != null && playing == true) {
             playing = false;
                int progressWhenPaused = currentPlayer.getCurrentPosition();
                // Resume point lies past the fade-out (or 100 ms without crossfade)
                int buffer = fadeInOut ? fadeInOutDuration : 100;
                // The resume point is saved past the fade so playback restarts where audio went
                // silent: pausing at 50000 ms with a 2000 ms crossfade stores 52000. A point at or
                // beyond the track length wraps to 0.
                lastPosition = progressWhenPaused + buffer;
                if (lastPosition >= getTrackDuration()) {
                    lastPosition = 0;
                }
                // playbackMode picks which player pair is faded and stopped: mode 1 fades via
                // fadeOutVolume and stops playerB, mode 2 fades via fadeOut and stops mediaPlayer;
                // other modes skip both.
                if (playbackMode == 1) {
                    releaseAll();
                    fadeOutVolume(fadeInOut ?fadeInOutDuration : 100, false);
                    try{playerB.stop();}catch (Exception ignored){}
                }
                else if (playbackMode == 2) {
                    releaseAll();
                    fadeOut(fadeInOut ?fadeInOutDuration : 100, false);
                    try{mediaPlayer.stop();}catch (Exception ignored){}
                }
            }
            showNotification(false);
            saveLibraryThenReload();
        }catch (Exception ignored) {}
    }
    /**
     * Guarded by scanInProgress, which is cleared only by the runnable posted at the end, so
     * overlapping scans are refused. The worker collects file paths from the storage roots, keeps
     * those not already in the library, reads tags for each into Track objects, appends them to
     * the stored list and finally asks the service to reload.
     */
    public void scanStorageForMusic() {
        try{if(scanInProgress)return;
            scanInProgress=true;
            Handler mainHandler=new Handler();
            mediaScanTask = new MediaScanTask(this,songList,scannerMatchTitleAndArtist,usesTagLibrary()) {
                @Override
                public void run() {
                    ArrayList<String> allFiles = new ArrayList<>();
                    foundSongs = new ArrayList<>();
                    try{
                        String internalPath=Environment.getExternalStorageDirectory().getAbsolutePath();
                        // SECONDARY_STORAGE is an environment variable that may be absent, so the
                        // second root is scanned only when it is set and non-empty.
                        String externalPath=System.getenv("SECONDARY_STORAGE");
                        // Scan internal storage
                        File internalRoot = new File(internalPath);
                        scanDirectory(internalRoot, allFiles);

                        // Scan secondary storage when it is set
                        if (externalPath != null && !externalPath.isEmpty()) {
                            File externalRoot = new File(externalPath);
                            scanDirectory(externalRoot, allFiles);
                        }
                        // In deep mode a path is kept only when hasSongMetadata returns false;
                        // otherwise every path not yet in the library is kept. Both loops stop
                        // early when the task is cancelled.
                        if (deep) {
                            for (int i = 0; i < allFiles.size() && !cancelled; i++) {
                                try{((MainService)context).setScanProgressText(context.getString(R.string.reading_files)
                                        +foundSongs.size());}catch (Exception ignored){}
                                if (containsSong(allFiles.get(i))) continue;
                                if (!hasSongMetadata(allFiles.get(i))) foundSongs.add(allFiles.get(i));
                            }
                        } else {
                            for (int i = 0; i < allFiles.size() && !cancelled; i++) {
                                try{((MainService)context).setScanProgressText(context.getString(R.string.reading_files)
                                        +foundSongs.size());}catch (Exception ignored){}
                                if (containsSong(allFiles.get(i))) continue;
                                foundSongs.add(allFiles.get(i));
                            }
                        }
                    } catch (Exception ignored) {}
                    try {
                        // Previously stored entries are loaded first and new tracks are appended,
                        // so writeUnfoundFiles saves the old and new sets together; paths whose
                        // tags cannot be read are left out. This loop does not check cancelled, so
                        // every collected path is processed.
                        ArrayList entities= MusicFileStore.readUnfoundFiles(context);
                        for (int i = 0; i < foundSongs.size(); i++) {
                            try{((MainService)context).setScanProgressText(context.getString(R.string.adding)
                                    +i+"/"+foundSongs.size());}catch (Exception ignored){}
                            Song track=readSongInfo((String) foundSongs.get(i)) ;
                            if(track!=null)entities.add(track);
                        }
                        MusicFileStore.writeUnfoundFiles(context, entities);
                    }
                    catch (Exception ignored){}
                    try{((MainService)context).setScanProgressText("");}catch (Exception ignored){}
                    // Posting back keeps the flag reset and reload on the handler thread, after
                    // the title text has been cleared.
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainService.this.scanInProgress =false;
                            MainService.this.reloadLibrary();
                        }
                    });
                }
            };mediaScanTask.start();
        }catch (Exception ignored){scanInProgress =false;}
    }
    public void setDownloadAlbumArtSize(String size) {
        this.downloadAlbumArtSize=size;
    }
    /**
     * Speed uses the same 50 to 200 percent scale as pitch: 75 becomes 0.75f. Only the speed field
     * of the current parameters is changed, so an earlier pitch setting is kept.
     */
    public void setPlaybackSpeed(int playSpeed) {
        if(playSpeed<50||playSpeed>200)return;
        try{
            this.playSpeed=playSpeed;
            MediaPlayer p=currentPlayer;if(p!=null) {
                p.setPlaybackParams(p.getPlaybackParams().setSpeed(this.playSpeed / 100f));
            }
        }catch (Exception ignored){}

    }
    public void setSortByTitle(boolean sortByTitle) {
        this.sortByTitle=sortByTitle;
    }
    public void setYearsListType(int type) {
        this.yearsListType=type;
    }public void updateSongRange(String trackPath, int newStartMs, int newEndMs) {
        try{findPlaylist(trackPath).moveSong(newStartMs,newEndMs);}catch (Exception ignored){}
    }
    public int getSearchAlbumsListType() {
        return this.searchAlbumsListType;
    }
    public int getTagVersion() {
        return tagVersionNumber;
    }
    public String getWebsiteSortKey() {
        return sortingWebsites;
    }
    public boolean isCrossFadeOnShuffleOnly() {
        return this.crossFadeOnShuffleOnly;
    }

	/*
	 * Runs as an Android service that holds the player objects, the play queue, the library lists, the
	 * preference flags and the audio effects, and exposes them to the rest of the app through plain
	 * getters and setters. Pausing or stopping records the position, rebuilds the foreground media
	 * notification and then hands the lists to a background save task. Each save variant is guarded by
	 * isUpdating and, back on the calling thread, either just clears the flag, reloads the library, or
	 * releases every resource and stops the service. The notification's buttons send intents back to
	 * this same service. New queues enter through setPlaylistSource, which keeps an unshuffled copy
	 * and reorders the live one.
	 */



	/**
	 * Foreground music playback service.
	 */
    MediaPlayer otherPlayer;
    boolean notificationsEnabled = true;
    ArrayList originalQueueIds;
    boolean isPendingStop = false;
    boolean isRestoreNeeded = false;
    PreferencesService preferencesService;
    // Paths passed to the save task
    String playlistFolderPath = "";
    int searchSongsListType = 2;
    int composersListType = 2;
    String[] items;
    /**
     * Returns the state of the bottom-bar up-arrow preference.
     */

    public boolean isShowBottomBarUpArrow() {
        return showBottomBarUpArrow;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect the service's state.
     */
    public ArrayList getHistoryList() {
        return historyList;
    }

    /**
     * legacyMode picks pausing, which keeps the player at its position, over stopping.
     */
    public void pauseOrStop() {
        if (legacyMode) {
            pausePlayback2();
        } else {
            stopPlayback2();
        }
    }

    /**
     * Creates an empty playlist under playlistFolderPath plus the name, then fetches it back by
     * name and adds each id it does not already hold, so repeated ids in songIds are added once.
     * An existing name shows a toast and adds nothing. Each element must be a Long; any exception
     * is swallowed, leaving whatever songs were added so far and no success toast or listener
     * notice.
     */
    public void savePlaylist(ArrayList songIds, String playlistName) {
        try {
            if (findPlaylist(playlistName) != null) {
                showToast(getApplicationContext(), getResources().getString(R.string.playlist_exists), 0);
                return;
            }
            playlists.add(new Playlist2(playlistName, playlistsDir + playlistName, new ArrayList<>()));
            Playlist2 playlist = findPlaylist(playlistName);
            for (int i = 0; i < songIds.size(); i++) {
                if (!playlist.containsSongId((Long) songIds.get(i))) {
                    playlist.addSong(findSongById((Long) songIds.get(i)));
                }
            }
            showToast(getApplicationContext(), getString(R.string.saved_as_playlist), 0);
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Pairs with isDownloadAlbumArtWifiOnly; both use downloadAlbumArtWifiOnly.
     */
    public void setDownloadAlbumArtWifiOnly(boolean value) {
        downloadAlbumArtWifiOnly = value;
    }

    /**
     * All three inputs are percentages, and the global volume scales each channel. For example,
     * volume 80, left 50 and right 100 give 0.8, then 0.4 left and 0.8 right. A null currentPlayer
     * throws, and the catch makes the call a no-op.
     */
    public void setStereoVolume(int volume, int left, int right) {
        float globalVol = volume / 100.0F;
        float leftVol = (left / 100.0F) * globalVol;
        float rightVol = (right / 100.0F) * globalVol;
        try {
            currentPlayer.setVolume(leftVol, rightVol);
        } catch (Exception e) {
        }
    }

    public void setShowPlaybackCounts(boolean value) {
        showPlaybackCounts = value;
    }

    /**
     * enabled means the playing state: it is passed to the media session and the widgets, and
     * chooses the pause icon over the play icon. Any exception skips all later steps, including
     * startForeground and the state save.
     */
    public void showNotification(boolean enabled) {
        try {
            updateMediaSession(enabled);
            Intent openIntent = new Intent(this, ActivityMain.class);
            openIntent.addFlags(274726912);
            openIntent.setAction("android.intent.action.MAIN");
            openIntent.addCategory("android.intent.category.LAUNCHER");
            openIntent.putExtra("intent", "start_from_notify");
            // Each PendingIntent has its own request code (1 to 5). The four service intents
            // differ only by extras, which Android ignores when matching PendingIntents, so shared
            // codes would make them overwrite one another.
            PendingIntent contentIntent = PendingIntent.getActivity(this, 1, openIntent, pendingIntentFlags);
            Intent prevIntent = new Intent(this, MainService.class);
            prevIntent.putExtra("notify_prev", true);
            Intent playPauseIntent = new Intent(this, MainService.class);
            playPauseIntent.putExtra("notify_play_pause", true);
            Intent nextIntent = new Intent(this, MainService.class);
            nextIntent.putExtra("notify_next", true);
            Intent closeIntent = new Intent(this, MainService.class);
            closeIntent.putExtra("notify_close", true);
            PendingIntent prevPending = PendingIntent.getForegroundService(this, 2, prevIntent, pendingIntentFlags);
            PendingIntent playPausePending = PendingIntent.getForegroundService(this, 3, playPauseIntent, pendingIntentFlags);
            PendingIntent nextPending = PendingIntent.getForegroundService(this, 4, nextIntent, pendingIntentFlags);
            PendingIntent closePending = PendingIntent.getForegroundService(this, 5, closeIntent, pendingIntentFlags);
            notificationBuilder = new Notification.Builder(this, "PowerAudioPlusNotifyID");
            // Indices 0, 1 and 2 refer to the actions in the order they are added below: previous,
            // play_pause, next.
            notificationBuilder.setStyle(new Notification.MediaStyle().setMediaSession(mediaSession.getSessionToken()).setShowActionsInCompactView(0, 1, 2));
            notificationBuilder.setContentIntent(contentIntent);
            notificationBuilder.setSmallIcon(R.drawable.ticker_icon);
            notificationBuilder.setColor(getResources().getColor(R.color.colorAccent));
            notificationBuilder.setLargeIcon(getAlbumArtBitmap2(this));
            notificationBuilder.setContentText(getArtistName());
            notificationBuilder.setContentTitle(getCurrentTrackTitle());
            notificationBuilder.setChannelId("PowerAudioPlusNotifyID");
            notificationBuilder.setShowWhen(false);
            notificationBuilder.setTicker(getResources().getString(R.string.app_name));
            notificationBuilder.setOngoing(false);
            notificationBuilder.setPriority(-1);
            notificationBuilder.setVisibility(1);
            // The close intent is never a button; it is attached only as the swipe-away delete
            // intent, and only when closeAppOnNotificationSwipe is set.
            if (closeAppOnNotificationSwipe) {
                notificationBuilder.setDeleteIntent(closePending);
            }
            notificationBuilder.addAction(R.drawable.notify_prev, "previous", prevPending);
            int icon = R.drawable.notify_play;
            if (enabled) {
                icon = R.drawable.notify_pause;
            }
            notificationBuilder.addAction(icon, "play_pause", playPausePending);
            notificationBuilder.addAction(R.drawable.notify_next, "next", nextPending);
            notification = notificationBuilder.build();
            // Called on every refresh, so the same notification id is reposted with the new title,
            // art and icon instead of stacking notifications.
            startForeground(7066, notification);
            savePlaybackState();
            updateWidget(enabled);
            updateWidget2(enabled);
        } catch (Exception e) {
        }
    }

    /**
     * Each clear method empties its list in place, shows a toast and notifies listeners; if the
     * list is null the exception is swallowed before the toast.
     */
    public void clearFavorites() {
        try {
            favoriteIds.clear();
            showToastMessage(getString(R.string.cleared_favorites_playlist));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    /**
     * Returns the path before the last slash, e.g. "/music/a.mp3" gives "/music". With no slash,
     * lastIndexOf is -1, substring(0, -1) throws, and the result is ""; a null path also yields
     * "".
     */
    public String getParentDirectory(String songPath) {
        try {
            return songPath.substring(0, songPath.lastIndexOf("/"));
        } catch (Exception e) {
            return "";
        }
    }

    public String getSortFolderSongs() {
        return sortFolderSongs;
    }

    public boolean isShowingQueue() {
        return showingQueue;
    }

    public boolean isShowCategoryIconsInHomeWindow() {
        return showCategoryIconsInHomeWindow;
    }

    /**
     * The position is read from currentPlayer before anything else, so a null currentPlayer aborts
     * the whole stop, including the notification update and the save. Only players that are
     * playing are stopped.
     */
    public void stopPlayback2() {
        try {
            playing = false;
            lastPosition = currentPlayer.getCurrentPosition();
            if (mediaPlayer != null && mediaPlayer.isPlaying()) {
                mediaPlayer.stop();
            }
            if (playerB != null && playerB.isPlaying()) {
                playerB.stop();
            }
            showNotification(false);
            saveLibrary();
        } catch (Exception e) {
        }
    }

    // Saves the library lists on a background thread.
    public void saveLibrary() {
        try {
            if (isUpdating) {
                return;
            }
            isUpdating = true;
            saveSettings();
            final Handler mainHandler = new Handler();
            // The task receives the current path strings and list references; it runs the save
            // steps in a fixed order, deletes temporary files, and only then posts the flag reset.
            new PlaylistBackupTask(getApplicationContext(), shuffleQueueFile, unshuffleQueueFile, favoritesFile, playlistsDir, ignoreFoldersFile, recentlyPlayedFile, mostPlayedFile, savedPresetsFile, queueIds, unshuffledQueueIds, favoriteIds, playlists, ignoredFolders, recentlyPlayed, mostPlayed, savedPresets) {
                @Override
                public void run() {
                    saveQueues();
                    saveFavoriteIds();
                    savePlaylists();
                    saveExcludedFolders();
                    saveRecentlyPlayed();
                    saveMostPlayed();
                    savePresets();
                    deleteTempFiles();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainService.this.isUpdating = false;
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            isUpdating = false;
        }
    }

    /**
     * Pairs with the field downloadArtistImageSize, a string whose default is "1200".
     */
    public void setDownloadArtistImageSize(String value) {
        downloadArtistImageSize = value;
    }

    public void setShowPlaylistsCategory(boolean value) {
        showPlaylistsCategoryOnHomeWindow = value;
    }

    /**
     * The context and i arguments are not used: the toast is always built from the application
     * context with the same short duration.
     */
    public void showToast(Context context, String str, int i) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getApplicationContext(), str, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    public void clearMostPlayed() {
        try {
            mostPlayed.clear();
            showToastMessage(getString(R.string.cleared_most_played_playlist));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public int getComposersListType() {
        return composersListType;
    }

    /**
     * Same as getParentDirectory but keeps the slash: "/music/a.mp3" gives "/music/". With no
     * slash, -1 + 1 is 0, so the result is "" without an exception.
     */
    public String getParentDirectoryWithSlash(String songPath) {
        try {
            return songPath.substring(0, songPath.lastIndexOf("/") + 1);
        } catch (Exception e) {
            return "";
        }
    }

    public String getSortFolders() {
        return sortFolders;
    }

    public boolean isDownloadAlbumArtWifiOnly() {
        return downloadAlbumArtWifiOnly;
    }

    public boolean isShowComposersCategory() {
        return showComposersCategoryOnHomeWindow;
    }

    /**
     * Unlike stopPlayback2, this leaves the player prepared at its position.
     */
    public void pausePlayback2() {
        pauseCurrent();
    }

    // Saves the library lists, then releases resources and stops the service.
    public void saveLibraryAndStop() {
        try {
            if (isUpdating) {
                isPendingStop = false;
                return;
            }
            isUpdating = true;
            saveSettings();
            final Handler mainHandler = new Handler();
            new PlaylistBackupTask(getApplicationContext(), shuffleQueueFile, unshuffleQueueFile, favoritesFile, playlistsDir, ignoreFoldersFile, recentlyPlayedFile, mostPlayedFile, savedPresetsFile, queueIds, unshuffledQueueIds, favoriteIds, playlists, ignoredFolders, recentlyPlayed, mostPlayed, savedPresets) {
                @Override
                public void run() {
                    saveQueues();
                    saveFavoriteIds();
                    savePlaylists();
                    saveExcludedFolders();
                    saveRecentlyPlayed();
                    saveMostPlayed();
                    savePresets();
                    deleteTempFiles();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainService.this.isUpdating = false;
                            MainService.this.isPendingStop = false;
                            // Resources are released before stopSelf so that players, effects,
                            // receivers and timers are freed while the service still exists.
                            MainService.this.releaseResources();
                            MainService.this.stopSelf();
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            isUpdating = false;
            isPendingStop = false;
        }
    }

    /**
     * Pairs with isDownloadArtistImageWifiOnly; both use downloadArtistImageWifiOnly.
     */
    public void setDownloadArtistImageWifiOnly(boolean value) {
        downloadArtistImageWifiOnly = value;
    }

    public void setPrevButtonRestartsSong(boolean value) {
        prevButtonRestartsSong = value;
    }

    public void setFadeEnabled(boolean value) {
        fadeEnabled = value;
    }

    public void showToastMessage(String str) {
        try {
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(getApplicationContext(), str, 0);
            toast.show();
        } catch (Exception e) {
        }
    }

    public void clearRecentlyPlayed() {
        try {
            recentlyPlayed.clear();
            showToastMessage(getString(R.string.cleared_recently_played_playlist));
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    public int getCrossfadeMs() {
        return crossFadeDuration;
    }

    public String getSortGenreAlbums() {
        return sortGenreAlbums;
    }

    public boolean isDownloadArtistImageWifiOnly() {
        return downloadArtistImageWifiOnly;
    }

    public boolean isShowExtendedBottomBar() {
        return showExtendedBottomBar;
    }

    /**
     * The player is paused only when it is non-null and isPlaybackActive() returns true. The
     * notification refresh and the save run either way.
     */
    public void pauseCurrent() {
        try {
            if (currentPlayer != null && isPlaybackActive()) {
                playing = false;
                lastPosition = currentPlayer.getCurrentPosition();
                currentPlayer.pause();
            }
            showNotification(false);
            saveLibrary();
        } catch (Exception e) {
        }
    }

    // Saves the library lists, then reloads; if a save or load is running, only notifies.
    public void saveLibraryThenReload() {
        try {
            if (isUpdating || isLoading) {
                notifyListenersPrepared();
                return;
            }
            isUpdating = true;
            saveSettings();
            final Handler mainHandler = new Handler();
            new PlaylistBackupTask(getApplicationContext(), shuffleQueueFile, unshuffleQueueFile, favoritesFile, playlistsDir, ignoreFoldersFile, recentlyPlayedFile, mostPlayedFile, savedPresetsFile, queueIds, unshuffledQueueIds, favoriteIds, playlists, ignoredFolders, recentlyPlayed, mostPlayed, savedPresets) {
                @Override
                public void run() {
                    saveQueues();
                    saveFavoriteIds();
                    savePlaylists();
                    saveExcludedFolders();
                    saveRecentlyPlayed();
                    saveMostPlayed();
                    savePresets();
                    deleteTempFiles();
                    mainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            MainService.this.isUpdating = false;
                            // The reload runs on the calling thread after the flag is cleared, so
                            // it does not see a save as still in progress.
                            MainService.this.reloadLibrary();
                        }
                    });
                }
            }.start();
        } catch (Exception e) {
            isUpdating = false;
        }
    }

    public void setDownloadArtistImagesOnStart(boolean value) {
        downloadArtistImagesOnStart = value;
    }

    /**
     * The source name and type identify the queue. A different source, or busy, sets play state 0,
     * but only when isCancelShuffleOnQueueChange() holds and repeatMode is 3. A null queueTitle or queueType
     * throws before any field changes, so the old queue stays in place.
     */
    public void setPlaylistSource(long[] newQueueList, String sourceName, String sourceType, boolean queueModified, boolean busy) {
        try {
            if ((busy || !queueTitle.equals(sourceName) || !queueType.equals(sourceType)) && isCancelShuffleOnQueueChange() && repeatMode == 3) {
                setRepeatMode(0);
            }
            queueTitle = sourceName;
            queueType = sourceType;
            isQueueModified = queueModified;
            isQueueSelected = busy;
            queueIds = new ArrayList<>();
            unshuffledQueueIds = new ArrayList<>();
            // Both lists get the ids in array order; unshuffledQueueIds keeps that order after the
            // live queue is shuffled.
            for (int i = 0; i < newQueueList.length; i++) {
                queueIds.add(newQueueList[i]);
                unshuffledQueueIds.add(newQueueList[i]);
            }
            // The shuffle always runs here, whatever the shuffle setting, and duplicates are
            // removed after it.
            shuffleQueue();
            removeDuplicateIds();
        } catch (Exception e) {
        }
    }

    public void setShowQueueTitleWithSongLabels(boolean value) {
        showQueueTitleWithSongLabels = value;
    }

    // Fisher-Yates shuffle, then moves the song at the current queue index to the front.
    public void shuffleQueue() {
        try {
            Random random = new Random();
            // Each pass swaps index i with a random j in 0..i, so every order is equally likely.
            for (int i = queueIds.size() - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                long temp = queueIds.get(j);
                queueIds.set(j, queueIds.get(i));
                queueIds.set(i, temp);
            }
            // The element moved is whatever sits at getQueueIndex() after shuffling. For example,
            // [10,20,30] shuffled to [30,10,20] with index 1 moves 10 forward, giving [10,30,20].
            // An empty queue or an out-of-range index throws, and the catch leaves the shuffled
            // order as it is.
            int currentPos = getQueueIndex();
            long currentSong = queueIds.get(currentPos);
            queueIds.remove(currentPos);
            queueIds.add(0, currentSong);
        } catch (Exception e) {
        }
    }

    /**
     * Each resource is nulled after release, so a second call skips it. The four try blocks are
     * independent, so a failure in one group doesn't stop the timers from being cancelled. Inside
     * a block, however, an exception skips the remaining steps.
     */
    public void releaseResources() {
        try {
            if (audioManager != null) {
                if (audioFocusRequest != null) {
                    audioManager.abandonAudioFocusRequest(audioFocusRequest);
                }
                audioManager = null;
                hasAudioFocus = false;
            }
            if (virtualizer != null) {
                virtualizer.release();
                virtualizer = null;
            }
            if (secondVirtualizer != null) {
                secondVirtualizer.release();
                secondVirtualizer = null;
            }
            if (bassBoost != null) {
                bassBoost.release();
                bassBoost = null;
            }
            if (secondBassBoost != null) {
                secondBassBoost.release();
                secondBassBoost = null;
            }
            if (equalizer != null) {
                equalizer.release();
                equalizer = null;
            }
            if (equalizerAux != null) {
                equalizerAux.release();
                equalizerAux = null;
            }
            if (currentPlayer != null) {
                currentPlayer.release();
                currentPlayer = null;
            }
            if (telephonyManager != null) {
                telephonyManager.listen(phoneStateListener, 0);
            }
            if (mediaSession != null) {
                mediaSession.release();
                mediaSession = null;
            }
        } catch (Exception e) {
        }
        try {
            // If one receiver is not registered, the unregister throws and the receivers after it
            // in this block are left registered.
            unregisterReceiver(headsetReceiver);
            unregisterReceiver(bluetoothReceiver);
            getContentResolver().unregisterContentObserver(volumeObserver);
        } catch (Exception e) {
        }
        try {
            if (progressTimer != null) {
                progressTimer.cancel();
                progressTimer = null;
            }
        } catch (Exception e) {
        }
        try {
            if (sleepTimer != null) {
                sleepTimer.cancel();
                sleepTimer = null;
            }
        } catch (Exception e) {
        }
    }

    /**
     * Falls back to the bundled albumart_2 image both when no artwork is found and when loading
     * throws, so callers always receive a bitmap.
     */
    public Bitmap getAlbumArtBitmap(Context context) {
        try {
            Bitmap artwork = MediaUtils.loadSongArtwork(context, getSongDuration(), findSongById(currentSongId), isReadEmbeddedAlbumArts(), isJAudioTagger(), isReadAlbumArtsFromFilePaths());
            return artwork != null ? artwork : BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        } catch (Exception e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        }
    }

    public ArrayList getQueuedList() {
        return lastQueue;
    }

    public String getSortGenreSongs() {
        return sortGenreSongs;
    }

    public boolean isDownloadArtistImagesOnStart() {
        return downloadArtistImagesOnStart;
    }

    public boolean isShowExtendedHeaderBar() {
        return showExtendedHeaderBar;
    }

    /**
     * Same choice as pauseOrStop, but the pause and stop paths it picks are pausePlayback and
     * stopWithFade.
     */
    public void pauseOrStopWithFade() {
        if (legacyMode) {
            pausePlayback();
        } else {
            stopWithFade();
        }
    }

	/*
	 * Holds the music player's playback state and a large set of user preferences as plain fields, and
	 * persists all of them in one batch through a SharedPreferences editor. A watcher built on a Timer
	 * posts a check to a Handler every 100 ms. The check compares the playback position with the track
	 * duration. Near the end of a track it detaches the completion listener of the active player,
	 * which playbackMode selects (1 or 2), and then either moves on with playNext2 or fades the track
	 * out. stopWithFade records a resume position before fading out. closeApp uses a
	 * pending-stop flag as a guard and defers a library reload by 1050 ms. The remaining methods read
	 * or write single fields that saveSettings later stores.
	 */



	/**
	 * The service registers as the MediaPlayer error, seek-complete and completion listener and as the
	 * audio focus listener. The playback watcher clears the active player's completion listener before
	 * it acts, so the end of a track is handled only once, by the watcher rather than by the
	 * completion callback.
	 */
    boolean readAlbumsArtsFromFilePaths = false;
    String sortAlbumArtistSongs = "name";
    String sortComposers = "name";

    //---------------------------------------------------------------------------------
    String sortAlbumArtists = "name";
    String sortPlaylists = "name";
    int yearSongsListType = 2;
    int plSongsListType = 2;
    int searchArtistsListType = 2;

    //---------------------------------------------------------------------------------
    public void closeApp() {
        // An exception anywhere in the sequence resets isPendingStop, so a failed attempt does not
        // block the next call.
        try {
            // A call made while an earlier one is still waiting for its delayed save returns at
            // once.
            if (isPendingStop) {
                return;
            }

            // The flag is set before any other work, so calls that arrive during the 1050 ms delay
            // are ignored.
            isPendingStop = true;
            // stopPlayback runs only when isPlaybackActive() reports true; otherwise the
            // sequence continues without it.
            if (isPlaybackActive()) {
                stopPlayback();
            }
            // Listeners are notified before the preferences service is stopped and
            // unbound.
            notifyPlaybackListeners();

            // Stopping and unbinding the preferences service happen first, so saveLibraryAndStop runs only
            // after both are done.
            preferences.shutDown();
            unbindPreferencesService();

            // A Handler built with no Looper argument posts to the calling thread's Looper, so the
            // save runs on that thread 1050 ms later. If the calling thread has no Looper, the
            // constructor throws and the catch below resets the flag.
            new Handler().postDelayed(new Runnable() {
                @Override // java.lang.Runnable
                public void run() {
                    saveLibraryAndStop();
                }
            }, 1050);

        } catch (Exception unused) {
            // Re-opens the guard so closeApp can be called again after a failure.
            isPendingStop = false;
        }
    }

    //---------------------------------------------------------------------------------
    public void saveSettings() {
        // All values go through the single prefsEditor and are written by one commit at the end.
        // If any put throws, the outer catch skips the remaining puts and the commit, so nothing
        // from this call is stored.
        try {
            // Written as is, including the initial -1 when no song id has been assigned.
            prefsEditor.putLong("cur_song_id", currentSongId);
            prefsEditor.putLong("cur_song_pos", lastPosition);

            prefsEditor.putInt("repeat", repeatMode);
            prefsEditor.putBoolean("shuffle", shuffle);
            prefsEditor.putInt("cur_preset", currentPreset);
            prefsEditor.putBoolean("eq_status", equalizerEnabled);
            prefsEditor.putInt("bb_level", bassBoostLevel);
            prefsEditor.putInt("vr_level", virtualizerLevel);
            prefsEditor.putInt("play_speed", playSpeed);
            prefsEditor.putInt("play_pitch", playPitch);
            prefsEditor.putInt("fast_forward_duration", fastForwardDuration);
            prefsEditor.putInt("media_volume", maxVolume);
            prefsEditor.putInt("left_channel", leftVolume);
            prefsEditor.putInt("right_channel", rightVolume);
            prefsEditor.putBoolean("hide_short_files", hideShortFiles);
            prefsEditor.putInt("short_files_duration", shortFilesDuration);

            // queueTitle, queueType and defaultTab have no initializer, so they are passed as null
            // until something assigns them.
            prefsEditor.putString("queue_title", queueTitle);
            prefsEditor.putString("queue_type", queueType);
            prefsEditor.putBoolean("is_queue_selected", isQueueSelected);
            prefsEditor.putBoolean("is_queue_modified", isQueueModified);
            prefsEditor.putBoolean("split_artists", splitArtists);
            prefsEditor.putBoolean("split_albums", splitAlbums);
            prefsEditor.putBoolean("play_search_results", playSearchResults);
            prefsEditor.putBoolean("cancel_shuffle_on_queue_change", cancelShuffleOnQueueChange);
            prefsEditor.putBoolean("cancel_shuffle_on_play_all", cancelShuffleOnPlayAll);
            prefsEditor.putBoolean("cancel_shuffle_on_play_category", cancelShuffleOnPlayCategory);
            prefsEditor.putBoolean("cancel_selection_mode_on_zero", cancelSelectionModeOnZero);
            prefsEditor.putBoolean("open_player_screen_on_song_click", openPlayerScreenOnSongClick);
            prefsEditor.putInt("recent_songs_time_span", recentSongsTimeSpan);
            prefsEditor.putBoolean("search_related_text", searchRelatedText);
            prefsEditor.putBoolean("search_all_fields", searchAllFields);
            prefsEditor.putInt("visualizer_style", visualizerStyle);
            prefsEditor.putBoolean("scanner_match_title_and_artist", scannerMatchTitleAndArtist);
            prefsEditor.putBoolean("run_media_scanner_on_start", runMediaScannerOnStart);
            prefsEditor.putBoolean("remove_duplicate_entries", removeDuplicateEntries);
            prefsEditor.putBoolean("remove_empty_entries", removeEmptyEntries);
            prefsEditor.putBoolean("count_playbacks", countPlaybacks);
            prefsEditor.putBoolean("count_playback_times", countPlaybackTimes);
            prefsEditor.putBoolean("legacy_mode", legacyMode);

            // cross-fading preferences
            prefsEditor.putBoolean("fade_in_out", fadeInOut);
            prefsEditor.putBoolean("cross_fade", crossFade);
            prefsEditor.putBoolean("fade_on_seek", fadeOnSeek);
            prefsEditor.putBoolean("cross_fade_on_shuffle_only", crossFadeOnShuffleOnly);
            prefsEditor.putInt("fade_in_out_duration", fadeInOutDuration);
            prefsEditor.putInt("cross_fade_duration", crossFadeDuration);
            prefsEditor.putInt("fade_on_seek_duration", fadeOnSeekDuration);

            prefsEditor.putBoolean("pause_on_audio_focus_loss", pauseOnAudioFocusLoss);
            prefsEditor.putBoolean("pause_on_audio_focus_loss_small", pauseOnAudioFocusLossSmall);
            prefsEditor.putBoolean("resume_on_audio_focus_gain", resumeOnAudioFocusGain);
            prefsEditor.putBoolean("pause_when_volume_muted", pauseWhenVolumeMuted);
            prefsEditor.putBoolean("resume_when_volume_un_muted", resumeWhenVolumeUnMuted);
            prefsEditor.putBoolean("start_playback_on_app_start", startPlaybackOnAppStart);
            prefsEditor.putBoolean("start_playback_on_headphone_in", startPlaybackOnHeadphoneIn);
            prefsEditor.putBoolean("resume_playback_on_headphone_in", resumePlaybackOnHeadphoneIn);
            prefsEditor.putBoolean("pause_playback_on_headphone_out", pausePlaybackOnHeadphoneOut);
            prefsEditor.putBoolean("start_playback_on_bluetooth_in", startPlaybackOnBluetoothIn);
            prefsEditor.putBoolean("resume_playback_on_bluetooth_in", resumePlaybackOnBluetoothIn);
            prefsEditor.putBoolean("pause_playback_on_bluetooth_out", pausePlaybackOnBluetoothOut);
            prefsEditor.putBoolean("start_playback_on_bluetooth_in_bg", startPlaybackOnBluetoothInBg);
            prefsEditor.putBoolean("pause_playback_on_audio_noisy", pausePlaybackOnAudioNoisy);

            prefsEditor.putString("sort_songs", sortSongs);
            prefsEditor.putString("sort_albums", sortAlbums);
            prefsEditor.putString("sort_artist_albums", sortArtistAlbums);
            prefsEditor.putString("sort_genre_albums", sortGenreAlbums);

            prefsEditor.putString("sort_album_tracks", sortAlbumTracks);
            prefsEditor.putString("sort_artists", sortArtists);
            prefsEditor.putString("sort_genres", sortGenres);
            prefsEditor.putString("sort_folders", sortFolders);
            prefsEditor.putString("sort_folder_songs", sortFolderSongs);
            prefsEditor.putString("sort_artist_songs", sortArtistSongs);
            prefsEditor.putString("sort_genre_songs", sortGenreSongs);
            prefsEditor.putString("sort_add_to_pl_songs", sortAddToPlSongs);

            prefsEditor.putString("sort_search_songs", sortSearchSongs);
            prefsEditor.putString("sort_search_albums", sortSearchAlbums);
            prefsEditor.putString("sort_search_artists", sortSearchArtists);
            prefsEditor.putString("sort_year_songs", sortYearSongs);
            prefsEditor.putString("sort_years", sortYears);
            prefsEditor.putString("sort_year_albums", sortYearAlbums);
            prefsEditor.putString("sort_composer_songs", sortComposerSongs);
            prefsEditor.putString("sort_composer_albums", sortComposerAlbums);
            prefsEditor.putString("sort_composers", sortComposers);

            prefsEditor.putString("sort_album_artist_songs", sortAlbumArtistSongs);
            prefsEditor.putString("sort_album_artist_albums", sortAlbumArtistAlbums);
            prefsEditor.putString("sort_album_artists", sortAlbumArtists);
            prefsEditor.putString("sort_playlists", sortPlaylists);

            prefsEditor.putInt("songs_list_type", songsListType);
            prefsEditor.putInt("album_artist_songs_list_type", albumArtistSongsListType);
            prefsEditor.putInt("artist_songs_list_type", artistSongsListType);
            prefsEditor.putInt("composer_songs_list_type", composerSongsListType);
            prefsEditor.putInt("folder_songs_list_type", folderSongsListType);
            prefsEditor.putInt("genre_songs_list_type", genreSongsListType);
            prefsEditor.putInt("most_played_songs_list_type", mostPlayedListType);
            prefsEditor.putInt("recently_added_songs_list_type", recentlyAddedListType);
            prefsEditor.putInt("recently_played_songs_list_type", recentlyPlayedSongsListType);
            prefsEditor.putInt("search_songs_list_type", searchSongsListType);
            prefsEditor.putInt("year_songs_list_type", yearSongsListType);

            prefsEditor.putInt("album_songs_list_type", albumSongsListType);
            prefsEditor.putInt("fav_songs_list_type", favoritesListType);
            prefsEditor.putInt("pl_songs_list_type", plSongsListType);
            prefsEditor.putInt("queue_songs_list_type", queueSongsListType);
            prefsEditor.putInt("add_to_pl_songs_list_type", addToPlSongsListType);

            prefsEditor.putInt("albums_list_type", albumsListType);
            prefsEditor.putInt("album_artist_albums_list_type", albumArtistAlbumsListType);
            prefsEditor.putInt("artist_albums_list_type", artistAlbumsListType);
            prefsEditor.putInt("composer_albums_list_type", composerAlbumsListType);
            prefsEditor.putInt("genre_albums_list_type", genreAlbumsListType);
            prefsEditor.putInt("search_albums_list_type", searchAlbumsListType);
            prefsEditor.putInt("year_albums_list_type", yearAlbumsListType);

            prefsEditor.putInt("files_list_type", filesListType);
            prefsEditor.putInt("artists_list_type", artistsListType);
            prefsEditor.putInt("search_artists_list_type", searchArtistsListType);
            prefsEditor.putInt("folders_list_type", foldersListType);
            prefsEditor.putInt("genres_list_type", genresListType);
            prefsEditor.putInt("years_list_type", yearsListType);
            prefsEditor.putInt("composers_list_type", composersListType);
            prefsEditor.putInt("album_artists_list_type", albumArtistsListType);
            prefsEditor.putInt("playlists_list_type", playlistsListType);

            prefsEditor.putBoolean("show_simple_seek_bar", showSimpleSeekBar);
            prefsEditor.putBoolean("total_time_clickable", totalTimeClickable);

            prefsEditor.putBoolean("show_track_label_icons", showTrackLabelIcons);
            prefsEditor.putBoolean("show_audio_info", showAudioInfo);
            prefsEditor.putBoolean("show_rewind_forward_buttons", showRewindForwardButtons);
            prefsEditor.putBoolean("running_song_labels", runningSongLabels);
            prefsEditor.putBoolean("artist_name_clickable", artistNameClickable);
            prefsEditor.putBoolean("queue_title_clickable", queueTitleClickable);
            prefsEditor.putBoolean("show_queue_title_with_song_labels", showQueueTitleWithSongLabels);
            prefsEditor.putBoolean("prev_button_restarts_song", prevButtonRestartsSong);
            prefsEditor.putBoolean("show_queue_items_counter", showQueueItemsCounter);
            prefsEditor.putBoolean("show_additional_buttons_over_album_art", showAdditionalButtonsOverAlbumArt);
            prefsEditor.putBoolean("show_sleep_timer_status_over_album_art", showSleepTimerStatusOverAlbumArt);
            prefsEditor.putString("album_art_swipe_up_action", albumArtSwipeUpAction);
            prefsEditor.putString("album_art_swipe_down_action", albumArtSwipeDownAction);
            prefsEditor.putString("album_art_swipe_left_right_action", albumArtSwipeLeftRightAction);
            prefsEditor.putString("song_labels_position", songLabelsPosition);
            prefsEditor.putString("album_art_click_action", albumArtClickAction);

            prefsEditor.putBoolean("show_extended_header_bar", showExtendedHeaderBar);
            prefsEditor.putBoolean("show_extended_bottom_bar", showExtendedBottomBar);
            prefsEditor.putBoolean("show_bottom_bar_seek_bar", showBottomBarSeekBar);
            prefsEditor.putBoolean("show_bottom_bar_previous_next_buttons", showBottomBarPreviousNextButtons);
            prefsEditor.putBoolean("show_bottom_bar_up_arrow", showBottomBarUpArrow);

            prefsEditor.putString("default_tab", defaultTab);
            prefsEditor.putBoolean("show_playlists_category_on_home_window", showPlaylistsCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_all_tracks_category_on_home_window", showAllTracksCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_artists_category_on_home_window", showArtistsCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_albums_category_on_home_window", showAlbumsCategory);
            prefsEditor.putBoolean("show_folders_category_on_home_window", showFoldersCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_folders_hierarchy_category_on_home_window", showFoldersHierarchyCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_genres_category_on_home_window", showGenresCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_years_category_on_home_window", showYearsCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_composers_category_on_home_window", showComposersCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_album_artists_category_on_home_window", showAlbumArtistsCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_my_favorites_category_on_home_window", showMyFavoritesCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_recently_added_category_on_home_window", showRecentlyAddedCategory);
            prefsEditor.putBoolean("show_most_played_category_on_home_window", showMostPlayedCategoryOnHomeWindow);
            prefsEditor.putBoolean("show_recently_played_category_on_home_window", showRecentlyPlayedCategoryOnHomeWindow);

            prefsEditor.putInt("lyrics_text_size", lyricsTextSize);
            prefsEditor.putBoolean("lyrics_keep_screen_on", lyricsKeepScreenOn);
            prefsEditor.putString("lyrics_screen_priority", lyricsScreenPriority);
            prefsEditor.putString("online_lyrics_type", onlineLyricsType);
            prefsEditor.putString("lyrics_second_text", lyricsSecondText);
            prefsEditor.putString("album_art_second_text", albumArtSecondText);
            prefsEditor.putString("download_album_art_size", downloadAlbumArtSize);
            prefsEditor.putInt("album_art_search_limit", albumArtSearchLimit);
            prefsEditor.putBoolean("download_album_art_wifi_only", downloadAlbumArtWifiOnly);
            prefsEditor.putBoolean("read_embedded_album_arts", readEmbeddedAlbumArts);
            prefsEditor.putBoolean("download_album_arts_on_start", downloadAlbumArtsOnStart);

            prefsEditor.putString("album_arts_reader", albumArtsReader);
            prefsEditor.putString("tags_reader", tagsReader);
            prefsEditor.putBoolean("read_albums_arts_from_file_paths", readAlbumArtsFromFilePaths);
            prefsEditor.putBoolean("read_tags_from_file_paths", readTagsFromFilePaths);

            prefsEditor.putBoolean("download_artist_image_wifi_only", downloadArtistImageWifiOnly);
            prefsEditor.putString("download_artist_image_size", downloadArtistImageSize);
            prefsEditor.putBoolean("download_artist_images_on_start", downloadArtistImagesOnStart);

            prefsEditor.putBoolean("load_album_arts_in_lists", loadAlbumArtsInLists);
            prefsEditor.putBoolean("load_artist_images_in_lists", loadArtistImagesInLists);
            prefsEditor.putBoolean("extra_spacing_in_list_menu", extraSpacingInListMenu);
            prefsEditor.putBoolean("highlight_playing_track_in_lists", highlightPlayingTrackInLists);
            prefsEditor.putBoolean("show_floating_buttons_in_lists", showFloatingButtonsInLists);
            prefsEditor.putBoolean("show_add_tracks_button_in_playlists", showAddTracksButtonInPlaylists);
            prefsEditor.putBoolean("show_playback_counts", showPlaybackCounts);
            prefsEditor.putBoolean("show_last_played_time", showLastPlayedTime);
            prefsEditor.putBoolean("show_library_added_time", showLibraryAddedTime);
            prefsEditor.putBoolean("settings_button_long_clickable", settingsButtonLongClickable);

            prefsEditor.putInt("max_span_recently_played", maxSpanRecentlyPlayed);
            prefsEditor.putInt("min_count_mostly_played", minCountMostlyPlayed);
            prefsEditor.putBoolean("show_category_icons_in_home_window", showCategoryIconsInHomeWindow);
            prefsEditor.putBoolean("close_app_on_sleep_timer", closeAppOnSleepTimer);
            prefsEditor.putBoolean("close_app_on_notification_swipe", closeAppOnNotificationSwipe);
            prefsEditor.putBoolean("close_app_on_back_press", closeAppOnBackPress);
            // The inner try keeps a null or short bandLevels from skipping the commit. For
            // example, with bandCount 5 and three levels, bands 0 to 2 are written, the fourth
            // access throws, and saving then carries on.
            try {
                for (int i = 0; i < bandCount; i++) {
                    // Keys run "band_0", "band_1" and so on up to bandCount - 1.
                    prefsEditor.putInt("band_" + Integer.toString(i), bandLevels[i]);
                }
            } catch (Exception e) {
            }

            // Every save records the service as not running, whatever its actual state.
            prefsEditor.putBoolean("service_running", false);
            // commit writes synchronously; its boolean result is not checked.
            prefsEditor.commit();

        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public void setEqualizerEnabled(boolean enabled) {
        // The field is assigned before the effect calls, so it holds the requested state even if
        // equalizer.setEnabled throws. In that case equalizerAux is not updated.
        try {
            equalizerEnabled = enabled;
            equalizer.setEnabled(enabled);
            equalizerAux.setEnabled(equalizerEnabled);
        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public void setQueueModified(boolean state) {
        isQueueModified = state;
    }

    //---------------------------------------------------------------------------------
    public void setShowRecentlyAddedCategory(boolean show) {
        showRecentlyAddedCategory = show;
    }

    //---------------------------------------------------------------------------------
    public void startPlaybackWatcher() {
        // Any existing watcher is cancelled first, so only one timer polls at a time.
        try {
            cancelProgressTimer();
            // A fresh Timer is created each time because a cancelled java.util.Timer cannot accept
            // new tasks.
            progressTimer = new Timer();
            // The TimerTask runs on the Timer's own thread. Posting through this Handler moves
            // each check onto the thread that called startPlaybackWatcher.
            handler = new Handler();
            progressTask = new TimerTask() {
                public void run() {
                    handler.post(new Runnable() {
                        public void run() {
                            try {
                                // Nothing happens while playing is false; stopWithFade clears it
                                // so the watcher stops acting during a manual stop.
                                if (playing) {
                                    if (isCrossFadeActive()) {
                                        // This is the branch used when isPlayingNow() is true. It
                                        // fires at duration - (crossFadeDuration + 100). For
                                        // example, 240000 - (2000 + 100) = 237900.
                                        if (getPosition() >= (getTrackDuration() - (crossFadeDuration + 100))) {
                                            // The timer is cancelled and the active player's
                                            // completion listener cleared before moving on. This
                                            // makes the end-of-track action run once, and stops
                                            // the completion callback from advancing a second
                                            // time.
                                            progressTimer.cancel();
                                            if (playbackMode == 1) {
                                                mediaPlayer.setOnCompletionListener(null);
                                            } else if (playbackMode == 2) {
                                                playerB.setOnCompletionListener(null);
                                            }

                                            playNext2();
                                        }
                                    } else if (fadeInOut) {
                                        if (getPosition() >= (getTrackDuration() - (fadeInOutDuration + 100))) {
                                            progressTimer.cancel();
                                            if (playbackMode == 1) {
                                                mediaPlayer.setOnCompletionListener(null);
                                            } else if (playbackMode == 2) {
                                                playerB.setOnCompletionListener(null);
                                            }

                                            // Mode 1 fades through fadeOutVolume and mode 2
                                            // through fadeOut, each after releaseAll. They are
                                            // called with true here, where stopWithFade passes
                                            // false.
                                            if (playbackMode == 1) {
                                                releaseAll();
                                                fadeOutVolume(fadeInOutDuration, true);
                                            } else if (playbackMode == 2) {
                                                releaseAll();
                                                fadeOut(fadeInOutDuration, true);
                                            }
                                        }
                                    } else if (getPosition() >= (getTrackDuration() - 100)) {
                                        progressTimer.cancel();
                                        if (playbackMode == 1) {
                                            mediaPlayer.setOnCompletionListener(null);
                                        } else if (playbackMode == 2) {
                                            playerB.setOnCompletionListener(null);
                                        }

                                        if (playbackMode == 1) {
                                            releaseAll();
                                            fadeOutVolume(100, true);
                                        } else if (playbackMode == 2) {
                                            releaseAll();
                                            fadeOut(100, true);
                                        }
                                    }
                                }

                            } catch (Exception e) {

                            }
                        }
                    });
                }
            };

            // The first check runs after 100 ms and then every 100 ms, so every end-of-track
            // trigger above is accurate only to within about 100 ms.
            progressTimer.schedule(progressTask, 100, 100);
        } catch (Exception e) {

        }
    }

    //---------------------------------------------------------------------------------
    public Bitmap getAlbumArtBitmap2(Context context) {
        // On a null result or any exception, the bundled albumart_2 drawable is decoded instead.
        try {
            // Looks up the artwork for the song found by currentSongId, using the duration and
            // reader flags supplied by the other getters.
            Bitmap b = MediaUtils.loadSongArtwork(context, getSongDuration(), findSongById(currentSongId), isReadEmbeddedAlbumArts(), isJAudioTagger(), isReadAlbumArtsFromFilePaths());
            if (b != null) {
                return b;
            }
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);

        } catch (Exception e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        }
    }
    //---------------------------------------------------------------------------------

    public ArrayList getSongQueue() {
        // Returns historyList itself rather than a copy, so callers see and change the same list.
        return historyList;
    }
    //---------------------------------------------------------------------------------

    public String getGenresSortOrder() {
        return sortGenres;
    }
    //---------------------------------------------------------------------------------

    public boolean isExtraSpacingInListMenu() {
        return extraSpacingInListMenu;
    }
    //---------------------------------------------------------------------------------

    public boolean isShowFloatingButtonsInLists() {
        return showFloatingButtonsInLists;
    }
    //---------------------------------------------------------------------------------

    public void stopWithFade() {
        try {
            // Acts only when a current player exists and is playing; the notification update below
            // runs in every case.
            if (currentPlayer != null && playing) {
                // Cleared first so the watcher's 100 ms check stops acting while this fade runs.
                playing = false;
                // The fade is capped at one second. With fadeInOutDuration 2000, min is 1000; with
                // 600, it stays 600.
                int min = Math.min(fadeInOutDuration, 1000);

                // The saved position is pushed forward by the fade length, because the track keeps
                // playing during the fade. At position 179500 with duration 180000 and a 1000
                // fade, 180500 is clamped to 180000.
                lastPosition = currentPlayer.getCurrentPosition() + (fadeInOut ? min : 100);
                if (lastPosition > getTrackDuration()) {
                    lastPosition = getTrackDuration();
                }

                // In mode 1, mediaPlayer is faded and playerB is stopped; mode 2 does the reverse.
                if (playbackMode == 1) {
                    releaseAll();
                    // Without fading, the fade shrinks to 100, the same amount already added to
                    // lastPosition.
                    if (!fadeInOut) {
                        min = 100;
                    }
                    fadeOutVolume(min, false);
                    try {
                        playerB.stop();
                    } catch (Exception ignored) {
                    }
                } else if (playbackMode == 2) {
                    releaseAll();
                    if (!fadeInOut) {
                        min = 100;
                    }
                    fadeOut(min, false);
                    try {
                        mediaPlayer.stop();
                    } catch (Exception ignored) {
                    }
                }
            }
            // Updates the notification to its non-playing form even when nothing was playing.
            showNotification(false);

        } catch (Exception ignored) {

        }
    }
    //---------------------------------------------------------------------------------

    public void savePreset(String str, int i, int[] iArr) {
        try {
            // A preset whose name already exists has its values replaced in place. A new name
            // appends an IntSeries to savedPresets, so names never repeat.
            if (findIntSeries(str) != null) {
                findIntSeries(str).setValues(iArr);
            } else {
                savedPresets.add(new IntSeries(str, i, iArr));
            }
            // The toast appears after both an update and an add, but not if an exception
            // interrupted either one.
            showToastMessage(getString(R.string.preset_saved));
        } catch (Exception unused) {
        }
    }

    //---------------------------------------------------------------------------------
    public void setExtraSpacingInListMenu(boolean visibility) {
        extraSpacingInListMenu = visibility;
    }

    //---------------------------------------------------------------------------------
    public void setQueueSongsListType(int type) {
        queueSongsListType = type;
    }

    /**
     * Stored in showRecentlyPlayedCategoryOnHomeWindow, which saveSettings writes as
     * "show_recently_played_category_on_home_window".
     */
    public void setShowRecentlyPlayedCategory(boolean show) {
        showRecentlyPlayedCategoryOnHomeWindow = show;
    }

	/*
	 * Android service that holds the app's media players and raises playback volume to a maximum over
	 * a given time. fadeTo starts a task that steps a linear level from currentVolume toward maxVolume
	 * every 50 ms. Each step is posted to a Handler, which maps the level through
	 * MediaUtils.toLogScale and applies it to mediaPlayer. Each applied step records currentVolume, so
	 * the next fade starts from there.
	 */

    public void fadeTo(int fadeDuration){
        try {
            // Bound to the calling thread's Looper, so volume changes run on that thread while the
            // loop sleeps between ticks.
            final Handler handler = new Handler();
            (fadeInTask= new SizedTask(this, fadeDuration, currentVolume, maxVolume) {
                @Override
                public void run() {
                    int target = targetLevel;
                    // volume increase per 50 ms tick
                    float step = target * 50.0F / durationMs;
                    float value = startLevel;
                    // Already at the target: full volume is applied once, with 10.0 as the
                    // log-scale input, the top of the range used below.
                    if (value == target){
                        handler.post(new Runnable() {
                            @Override
                            public void run() {
                                MainService service = MainService.this;
                                int poz = (int) ((service.currentVolume = service.maxVolume) * MediaUtils.toLogScale(10.0F));
                                MainService service1 = MainService.this;
                                MediaPlayer player = service1.mediaPlayer;
                                float volume = poz;
                                player.setVolume(service1.getLeftVolumeLevel() * volume / 100.0F, volume * MainService.this.getRightVolumeLevel() / 100.0F);
                            }
                        });
                        return;
                    }
                    while (!cancelled) {
                        int end = targetLevel;
                        if (!(value < end)) {
                            break;
                        }
                        value += step;
                        // Clamped so the last tick lands exactly on the target instead of
                        // overshooting it.
                        if (value > end) {
                            value = end;
                        }
                        handler.post(new AnimatedRatioTask(value,false){
                            @Override
                            public void run() {
                                try {
                                    float current = level;
                                    MainService service = MainService.this;
                                    int max = service.maxVolume;
                                    if (current > max) {
                                        level = max;
                                    }
                                    float clamped = level;
                                    service.currentVolume = (int) clamped;
                                    // Scales the level into 0..10 before the log mapping: with max
                                    // 100, a level of 50 passes 5.0.
                                    int poz = (int) (max * MediaUtils.toLogScale(clamped * 10.0F / max));
                                    MainService service1 = MainService.this;
                                    MediaPlayer player = service1.mediaPlayer;
                                    float volume = poz;
                                    // The left channel is weighted by getLeftVolumeLevel and the right by
                                    // getRightVolumeLevel, each divided by 100.
                                    player.setVolume(service1.getLeftVolumeLevel() * volume / 100.0F, volume * MainService.this.getRightVolumeLevel() / 100.0F);
                                } catch (Exception ignored) {}
                            }
                        });
                        try {
                            Thread.sleep(50L);
                        } catch (Exception ignored) {}
                    }
                }
            }).start();
        }catch (Exception ignored){}
    }

    //---------------------------------------------------------------------------------
    // Accessors the screens call: each reads or writes the one field that
    // onCreate loads and saveSettings stores under the setting's key.

    public String getStatusMessage() {
        return statusMessage;
    }

    public boolean isFadeInOut() {
        return fadeInOut;
    }

    public boolean isFadeOnSeek() {
        return fadeOnSeek;
    }

    public boolean isPauseOnTransientFocusLoss() {
        return pauseOnAudioFocusLossSmall;
    }

    public boolean isPausePlaybackOnAudioNoisy() {
        return pausePlaybackOnAudioNoisy;
    }

    public boolean isShowAudioInfo() {
        return showAudioInfo;
    }

    public boolean isShowQueueItemsCounter() {
        return showQueueItemsCounter;
    }

    public int getAlbumArtistAlbumsListType() {
        return albumArtistAlbumsListType;
    }

    public int getAlbumArtistSongsListType() {
        return albumArtistSongsListType;
    }

    public int getComposerAlbumsListType() {
        return composerAlbumsListType;
    }

    public int getFoldersListType() {
        return foldersListType;
    }

    public int getGenreAlbumsListType() {
        return genreAlbumsListType;
    }

    public int getGenresListType() {
        return genresListType;
    }

    public int getFilesListType() {
        return filesListType;
    }

    public int getPlaylistSongsListType() {
        return plSongsListType;
    }

    public int getPlaylistsListType() {
        return playlistsListType;
    }

    public int getSearchArtistsListType() {
        return searchArtistsListType;
    }

    public int getSearchSongsListType() {
        return searchSongsListType;
    }

    public int getYearAlbumsListType() {
        return yearAlbumsListType;
    }

    public int getYearSongsListType() {
        return yearSongsListType;
    }

    public int getYearsListType() {
        return yearsListType;
    }

    public ArrayList getSearchResultAlbums() {
        return searchResultAlbums;
    }

    public boolean isShowBottomBarSeekBar() {
        return showBottomBarSeekBar;
    }

    public boolean isShowBottomBarPreviousNextButtons() {
        return showBottomBarPreviousNextButtons;
    }

    public boolean isShowLibraryAddedTime() {
        return showLibraryAddedTime;
    }

    public boolean isShowFoldersCategory() {
        return showFoldersCategoryOnHomeWindow;
    }

    public boolean isShowFoldersHierarchyCategory() {
        return showFoldersHierarchyCategoryOnHomeWindow;
    }

    public boolean isShowGenresCategory() {
        return showGenresCategoryOnHomeWindow;
    }

    public boolean isShowYearsCategory() {
        return showYearsCategoryOnHomeWindow;
    }

    public boolean isShowRecentlyAddedCategory() {
        return showRecentlyAddedCategory;
    }

    public boolean isHideShortFiles() {
        return hideShortFiles;
    }

    public boolean isRunMediaScannerOnStart() {
        return runMediaScannerOnStart;
    }

    public boolean isCountPlaybacks() {
        return countPlaybacks;
    }

    public boolean isCountPlaybackTimes() {
        return countPlaybackTimes;
    }

    public String getScanProgressText() {
        return scanProgressText;
    }

    public long getSleepTimerRemaining() {
        return sleepTimerRemaining;
    }

    public String getSortArtists() {
        return sortArtists;
    }

    public String getSortAlbumArtists() {
        return sortAlbumArtists;
    }

    public String getSortComposers() {
        return sortComposers;
    }

    public String getSortPlaylists() {
        return sortPlaylists;
    }

    public String getSortArtistSongs() {
        return sortArtistSongs;
    }

    public String getSortArtistAlbums() {
        return sortArtistAlbums;
    }

    public String getSortAlbumArtistSongs() {
        return sortAlbumArtistSongs;
    }

    public String getSortAlbumArtistAlbums() {
        return sortAlbumArtistAlbums;
    }

    public String getSortComposerSongs() {
        return sortComposerSongs;
    }

    public String getSortComposerAlbums() {
        return sortComposerAlbums;
    }

    public boolean isCancelShuffleOnPlayAll() {
        return cancelShuffleOnPlayAll;
    }

    public boolean isCloseAppOnSleepTimer() {
        return closeAppOnSleepTimer;
    }

    public boolean isCloseAppOnNotificationSwipe() {
        return closeAppOnNotificationSwipe;
    }

    public String getSearchAlbumsSortOrder() {
        return sortSearchAlbums;
    }

    public String getSearchArtistsSortOrder() {
        return sortSearchArtists;
    }

    public ArrayList getTracksToEdit() {
        return tracksToEdit;
    }

    public void setFadeInOut(boolean value) {
        fadeInOut = value;
    }

    public void setFadeInOutDuration(int value) {
        fadeInOutDuration = value;
    }

    public void setFadeOnSeek(boolean value) {
        fadeOnSeek = value;
    }

    public void setResumePlaybackOnBluetoothIn(boolean value) {
        resumePlaybackOnBluetoothIn = value;
    }

    public void setReadAlbumArtsFromFilePaths(boolean value) {
        readAlbumArtsFromFilePaths = value;
    }

    public void setTotalTimeClickable(boolean value) {
        totalTimeClickable = value;
    }

    public void setQueueTitleClickable(boolean value) {
        queueTitleClickable = value;
    }

    public void setShowRewindForwardButtons(boolean value) {
        showRewindForwardButtons = value;
    }

    public void setShowSimpleSeekBar(boolean value) {
        showSimpleSeekBar = value;
    }

    public void setShowQueueItemsCounter(boolean value) {
        showQueueItemsCounter = value;
    }

    public void setDefaultTab(String value) {
        defaultTab = value;
    }

    public void setCancelSelectionModeOnZero(boolean value) {
        cancelSelectionModeOnZero = value;
    }

    public void setShowLastPlayedTime(boolean value) {
        showLastPlayedTime = value;
    }

    public void setShowLibraryAddedTime(boolean value) {
        showLibraryAddedTime = value;
    }

    public void setShowMyFavoritesCategory(boolean value) {
        showMyFavoritesCategoryOnHomeWindow = value;
    }

    public void setShowMostPlayedCategory(boolean value) {
        showMostPlayedCategoryOnHomeWindow = value;
    }

    public void setSongsListType(int value) {
        songsListType = value;
    }

    public void setComposersListType(int value) {
        composersListType = value;
    }

    public void setYearSongsListType(int value) {
        yearSongsListType = value;
    }

    public void setFolderSongsListType(int value) {
        folderSongsListType = value;
    }

    public void setRecentlyAddedListType(int value) {
        recentlyAddedListType = value;
    }

    public void setMostPlayedListType(int value) {
        mostPlayedListType = value;
    }

    public void setSearchSongsListType(int value) {
        searchSongsListType = value;
    }

    public void setSearchArtistsListType(int value) {
        searchArtistsListType = value;
    }

    public void setSortAlbumArtists(String value) {
        sortAlbumArtists = value;
    }

    public void setSortComposers(String value) {
        sortComposers = value;
    }

    public void setSortPlaylists(String value) {
        sortPlaylists = value;
    }

    public void setSortAlbumArtistSongs(String value) {
        sortAlbumArtistSongs = value;
    }

    public void setSortAlbumArtistAlbums(String value) {
        sortAlbumArtistAlbums = value;
    }

    public void setSortGenreAlbums(String value) {
        sortGenreAlbums = value;
    }

    public void setCancelShuffleOnPlayAll(boolean value) {
        cancelShuffleOnPlayAll = value;
    }

    public void setPlaySearchResults(boolean value) {
        playSearchResults = value;
    }

    public void setSortSearchSongs(String value) {
        sortSearchSongs = value;
    }

    public void setSortSearchAlbums(String value) {
        sortSearchAlbums = value;
    }

    public void setSortSearchArtists(String value) {
        sortSearchArtists = value;
    }

    /**
     * Stores a copy of the list a screen shows, for the multi-select screen it opens next (getQueue()).
     */
    public void setMostPlayedQueue(ArrayList songs) {
        try {
            queue = new ArrayList<>();
            queue.addAll(songs);
        } catch (Exception e) {
        }
    }

    /**
     * Moves the favourite at index from to index to, in the order getFavoriteSongs shows.
     */
    public void moveFavorite(int from, int to) {
        try {
            long songId = favoriteIds.get(from);
            favoriteIds.remove(from);
            favoriteIds.add(to, songId);
        } catch (Exception e) {
        }
    }

    /**
     * Part of the quit sequence: every bound screen closes itself in onShuffleChanged.
     */
    public void notifyPlaybackListeners() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                listeners.get(i).onShuffleChanged(true);
            }
        } catch (Exception ignored) {
        }
    }
}
