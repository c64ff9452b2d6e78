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
	MediaScanTask mediaScanTask;
	int[] bandLevels;
	Notification notification;
	ScaledTask fadeOutTask;
	int[][] eqPresets;
	MediaSession mediaSession;
	/**
	 * The player that fadeOutVolume lowers and stops.
	 */
	MediaPlayer mediaPlayer;
	int[] customBandLevels;
	MediaMetadata metadata;
	/**
	 * The player that fadeInVolume raises.
	 */
	MediaPlayer playerB;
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
	ArrayList originalQueue;
	ArrayList historyList;
	ArrayList favoritesList;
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
	ArrayList allSongs;
	ArrayList albums;
	ArrayList artists;
	ArrayList genres;
	ArrayList playlists;
	ArrayList folders;
	ArrayList mostPlayed;
	ArrayList recentlyPlayed;
	ArrayList recentlyAdded;
	String queueType;
	String queueTitle;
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
	boolean isBusy = false;
	int currentIndex = 0;
	int historyIndex = 0;
	boolean shuffleEnabled = false;
	boolean stopAfterCurrent = false;
	long sleepTimerEndTime = 0L;
	int repeatMode = 1;
	/**
	 * Top of the fade scale: fades map a level from 0 to maxVolume onto 0 to 10 before calling
	 * MediaUtils.toLogScale.
	 */
	int maxVolume = 100;
	/**
	 * Current fade-out level, rewritten on every step; the next fade-out starts from it, and 0
	 * means it is already silent.
	 */
	int fadeOutVolume = 0;
	/**
	 * Start level for the next fade-in; a finished fade-in leaves it at maxVolume.
	 */
	int fadeInVolume = 0;
	/**
	 * Per-channel percentages: a fade step multiplies its faded volume by leftVolume/100 and
	 * rightVolume/100, so 50 halves that channel.
	 */
	int leftVolume = 100;
	int rightVolume = 100;
	boolean playing = false;
	int fadeInDuration = 2000;
	int fadeOutDuration = 1500;
	int crossfadeDuration = 2000;
	boolean fadeInOnResume = true;
	boolean fadeOutOnPause = true;
	boolean crossfadeEnabled = true;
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
	boolean showAlbumArt = true;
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
	String excludedFolders = "";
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
	boolean hideShortFiles = false;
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
	String albumArtClickAction = "go_to_album";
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
	boolean rememberPosition = true;
	boolean restoreQueue = true;
	int currentPreset = 0;
	int numberOfBands = 0;
	int numberOfPresets = 0;
	short bassBoostStrength = 0;
	short virtualizerStrength = 0;
	int playbackSpeed = 100;
	int playbackPitch = 100;
	int loudnessGain = 30;
	boolean bassBoostEnabled = false;
	boolean virtualizerEnabled = false;
	boolean loudnessEnabled = false;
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
	int artistsViewType = 2;
	int genresViewType = 2;
	int playlistsViewType = 2;
	int foldersViewType = 2;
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
						if (service.pauseOnNoisy && service.isPlaying()) {
							MainService.this.pause();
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
						if (service.pauseOnHeadsetUnplug && service.isPlaying()) {
							MainService.this.pause();
							// The flag is set after pausing so that resumeOnHeadsetPlug can later
							// tell that this pause came from an unplug.
							MainService.this.pausedByHeadset = true;
						}
					} else if (state == 1) {
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {
								MainService service = MainService.this;
								// playOnHeadsetPlug takes precedence and resumes whatever the
								// reason for the pause; otherwise playback resumes only if the
								// unplug caused it.
								if (service.playOnHeadsetPlug) {
									if (!service.isPlaying()) {
										MainService.this.resumePlayback();
									}
								} else if (service.resumeOnHeadsetPlug && service.pausedByHeadset && !service.isPlaying()) {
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
								if (service.playOnBluetoothConnect) {
									if (!service.isPlaying()) {
										MainService.this.resumePlayback();
									}
								} else if (service.resumeOnBluetoothConnect && service.pausedByBluetooth
										&& !service.isPlaying()) {
									MainService.this.resumePlayback();
								}
							}
						}, 1000L);
					} else if (state == 0) {
						MainService service = MainService.this;
						if (service.pauseOnBluetoothDisconnect && service.isPlaying()) {
							MainService.this.pause();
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
								if (service.pauseOnZeroVolume && service.isPlaying()) {
									MainService.this.pause();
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
								if (service.resumeOnVolumeUp && service.pausedByZeroVolume && !service.isPlaying()) {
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

	private final ArrayList listeners = new ArrayList<>();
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
				playlists.add(new Playlist2(playlistName, playlistsFolderPath + playlistName, new ArrayList<>()));
				showToast(getApplicationContext(), getResources().getString(R.string.playlist_created), 0);
				savePlaylists();
			}
		} catch (Exception e) {
		}
	}

	/**
	 * Returns -1 when there is no current song or the lookup or duration call throws.
	 */
	public long getSongDuration() {
		try {
			long duration = findSongById(currentSongId).getDuration();
			return duration;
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
			preferencesEditor.putString("song_name", getTitle());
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
								playerB.setVolume(getLeftVolume() * fadedVolume / 100.0f,
										fadedVolume * getRightVolume() / 100.0f);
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
									playerB.setVolume(getLeftVolume() * fadedVolume / 100.0f,
											fadedVolume * getRightVolume() / 100.0f);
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
				playlists.add(new Playlist2(playlistName, playlistsFolderPath + playlistName, new ArrayList<>()));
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
			String albumName = findSongById(currentSongId).getAlbum();
			return albumName;
		} catch (Exception e) {
			return "";
		}
	}

	public Bitmap getAlbumArt() {
		return albumArt;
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
		playSongById(currentSongId, fadeInOnResume ? fadeInDuration : 100, lastPosition, false);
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
									mediaPlayer.setVolume(getLeftVolume() * fadedVolume / 100.0f,
											fadedVolume * getRightVolume() / 100.0f);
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
			showMessage(getString(R.string.deleting_files_in_background));
			final Handler handler = new Handler();
			// The task is given the album art and artist image cache folders; run deletes the
			// files at the top level of each folder.
			FileTask fileTask = new FileTask(this, albumArtCachePath, artistImageCachePath, false) {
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
							service.showMessage(service.getString(R.string.deleted_files_successfully));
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
			String artistName = findSongById(currentSongId).getArtist();
			return artistName;
		} catch (Exception e) {
			return "";
		}
	}

	public int getPlaybackPitch() {
		return playbackPitch;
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
}
