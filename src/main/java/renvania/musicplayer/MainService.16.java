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
package renvania.musicplayer;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaSession;
import android.os.CountDownTimer;
import android.os.Handler;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;
import android.widget.Toast;

import app.model.Playlist2;
import app.task.PlaylistBackupTask;
import app.task.ServiceHelper;
import app.ui.MediaUtils;
import java.util.ArrayList;
import java.util.Random;
import java.util.Timer;
import power.amp.musicplayer.pi.audioplayer.R;

/**
 * Foreground music playback service.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    // playback state
    boolean fading = false;
    int currentIndex = 0;
    /**
     * Player used by pause, volume, position reads and release; the stop path instead stops
     * mediaPlayer and playerB when they are playing.
     */
    MediaPlayer currentPlayer;
    MediaPlayer mediaPlayer;
    MediaPlayer playerB;
    MediaPlayer otherPlayer;
    boolean isBusy = false;
    boolean isQueueModified = false;
    long lastSongId = 0L;
    /**
     * Position in milliseconds, captured from currentPlayer each time playback is paused or
     * stopped.
     */
    long lastPosition;
    int leftVolume = 100;
    boolean playing = false;
    int crossfadeDuration = 2000;
    int fadeDuration = 1500;
    /**
     * This field, not crossfadeDuration, is what getCrossfadeMs returns.
     */
    int crossFadeDuration = 2000;
    boolean notificationsEnabled = true;
    boolean legacyMode = true; // true = pause, false = stop
    // Data
    ArrayList historyList;
    ArrayList lastQueue;
    ArrayList allSongs;
    ArrayList recentlyPlayed;
    ArrayList mostPlayed;
    ArrayList genreList;
    /**
     * Live play order; setPlaylistSource fills it alongside originalQueueIds with the same ids,
     * and only this list is then shuffled and deduplicated.
     */
    ArrayList queueIds;
    ArrayList originalQueueIds;
    ArrayList favoriteIds;
    ArrayList playlists;
    String queueTitle;
    String queueType;
    long currentSongId = -1L;
    int repeatMode = 0;
    boolean isLoading = false;
    /**
     * Set while a save task is running so that a second save is not started on top of it; cleared
     * by the runnable the task posts back, or by the catch if setting up the task throws.
     */
    boolean isUpdating = false;
    boolean isPendingStop = false;
    boolean removeEmptyEntries = true;
    Intent startIntent;
    boolean countPlaybacks = true;
    boolean countPlaybackTimes = true;
    boolean isRestoreNeeded = false;
    boolean artistDownloadInProgress = false;
    String albumArtPath = "";
    boolean errorReported = false;
    // Preferences
    SharedPreferences prefs;
    SharedPreferences playbackPrefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor playbackPrefsEditor;
    PreferencesService preferencesService;
    boolean pauseOnAudioFocusLoss = true;
    boolean downloadAlbumArtWifiOnly = false;
    boolean downloadArtistImageWifiOnly = false;
    String downloadArtistImageSize = "1200";
    boolean downloadArtistImagesOnStart = false;
    boolean loadArtistImagesInLists = true;
    boolean showAddTracksButtonInPlaylists = true;
    boolean showPlaybackCounts = true;
    boolean showLastPlayedTime = true;
    boolean showLibraryAddedTime = true;
    boolean showRewindForwardButtons = true;
    boolean showQueueTitleWithSongLabels = true;
    boolean prevButtonRestartsSong = true;
    boolean fadeEnabled = true;
    boolean showExtendedHeaderBar = true;
    boolean showExtendedBottomBar = true;
    boolean showBottomBarUpArrow = true;
    boolean animateArt = true;
    boolean rememberPosition = true;
    boolean showCategoryIconsInHomeWindow = true;
    boolean closeAppOnNotificationSwipe = true;
    // Paths passed to the save task
    String playlistFolderPath = "";
    String currentAlbumArtPath = "";
    String artistPath = "";
    String albumPath = "";
    String filterText = "";
    String genrePath = "";
    String lastComposer = "";
    String lastYear = "";
    // Sort orders
    String sortSongs = "name";
    String sortFolders = "name";
    String sortFolderSongs = "name";
    String sortArtistSongs = "name";
    String sortGenreSongs = "name";
    String sortAddToPlSongs = "name";
    String sortGenreAlbums = "name";
    // UI
    int composerSongsListType = 2;
    int artSize = 2;
    int artRadius = 2;
    int artworkScale = 2;
    String[] items;
    // Equalizer
    Equalizer equalizer;
    int equalizerPresetIndex = 0;
    // Virtualizer / bass
    Virtualizer virtualizer;
    BassBoost bassBoost;
    Equalizer equalizerAux;
    Virtualizer secondVirtualizer;
    BassBoost bassBoostBackup;
    // Timers
    CountDownTimer sleepTimer;
    Timer progressTimer;
    Handler handler;
    // Misc
    ServiceHelper serviceHelper;
    /**
     * Shared by showToast and showToastMessage; the previous toast is cancelled before a new one
     * replaces it, so messages don't queue up.
     */
    Toast toast;
    int pendingIntentFlags;
    boolean resumeOnHeadset = false;
    boolean equalizerEnabled;
    MediaSession mediaSession;
    int artworkStyle = 2;
    boolean isPreferencesBound = false;
    Notification notification;
    Notification.Builder notificationBuilder;
    /**
     * Returns the state of the bottom-bar up-arrow preference.
     */

    public boolean getSkipSilence() {
        return showBottomBarUpArrow;
    }

    /**
     * Returns the live list, not a copy, so callers' changes affect the service's state.
     */
    public ArrayList getHistoryList() {
        return historyList;
    }
    // fields used above
    AudioManager audioManager;
    boolean hasAudioFocus = false;
    PhoneStateListener phoneStateListener;
    TelephonyManager telephonyManager;
    AudioFocusRequest audioFocusRequest;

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
            playlists.add(new Playlist2(playlistName, playlistFolderPath + playlistName, new ArrayList<>()));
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
     * Pairs with isScanning; both use downloadAlbumArtWifiOnly.
     */
    public void setScanning(boolean value) {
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

    public void setShowNotification(boolean value) {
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
            notificationBuilder.setContentTitle(getTitle());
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

    public int getRepeatLimit() {
        return composerSongsListType;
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

    public String getArtistSortField() {
        return sortFolderSongs;
    }

    public boolean isResumeOnHeadset2() {
        return resumeOnHeadset;
    }

    public boolean getScrobble() {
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
            storeSettings();
            final Handler mainHandler = new Handler();
            // The task receives the current path strings and list references; it runs the save
            // steps in a fixed order, deletes temporary files, and only then posts the flag reset.
            new PlaylistBackupTask(getApplicationContext(), albumPath, filterText, currentAlbumArtPath, playlistFolderPath, artistPath, genrePath, lastComposer, lastYear, queueIds, originalQueueIds, favoriteIds, playlists, allSongs, recentlyPlayed, mostPlayed, genreList) {
                @Override
                public void run() {
                    saveTrackAndAlbumIds();
                    savePlaylistIds();
                    savePlaylists();
                    savePaths();
                    saveArtists();
                    saveQueue();
                    saveSettings();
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
    public void setBufferSize(String value) {
        downloadArtistImageSize = value;
    }

    public void setCoverSize(int value) {
        artworkStyle = value;
    }

    public void setNotificationCompact(boolean value) {
        animateArt = value;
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

    public int getMaxQueueSize() {
        return artworkScale;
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

    public String getAlbumSortField() {
        return sortFolders;
    }

    public boolean isScanning() {
        return downloadAlbumArtWifiOnly;
    }

    public boolean getRememberPosition() {
        return rememberPosition;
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
            storeSettings();
            final Handler mainHandler = new Handler();
            new PlaylistBackupTask(getApplicationContext(), albumPath, filterText, currentAlbumArtPath, playlistFolderPath, artistPath, genrePath, lastComposer, lastYear, queueIds, originalQueueIds, favoriteIds, playlists, allSongs, recentlyPlayed, mostPlayed, genreList) {
                @Override
                public void run() {
                    saveTrackAndAlbumIds();
                    savePlaylistIds();
                    savePlaylists();
                    savePaths();
                    saveArtists();
                    saveQueue();
                    saveSettings();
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
     * Pairs with isSyncing; both use downloadArtistImageWifiOnly.
     */
    public void setSyncing(boolean value) {
        downloadArtistImageWifiOnly = value;
    }

    public void setFadeEnabled(boolean value) {
        prevButtonRestartsSong = value;
    }

    public void setVolumeNormalized(boolean value) {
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

    public String getSongSortField() {
        return sortGenreAlbums;
    }

    public boolean isSyncing() {
        return downloadArtistImageWifiOnly;
    }

    public boolean getSmartQueue() {
        return showExtendedBottomBar;
    }

    /**
     * The player is paused only when it is non-null and isShuffleEnabled3() returns true. The
     * notification refresh and the save run either way.
     */
    public void pauseCurrent() {
        try {
            if (currentPlayer != null && isShuffleEnabled3()) {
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
            storeSettings();
            final Handler mainHandler = new Handler();
            new PlaylistBackupTask(getApplicationContext(), albumPath, filterText, currentAlbumArtPath, playlistFolderPath, artistPath, genrePath, lastComposer, lastYear, queueIds, originalQueueIds, favoriteIds, playlists, allSongs, recentlyPlayed, mostPlayed, genreList) {
                @Override
                public void run() {
                    saveTrackAndAlbumIds();
                    savePlaylistIds();
                    savePlaylists();
                    savePaths();
                    saveArtists();
                    saveQueue();
                    saveSettings();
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

    public void setEnabled2(boolean value) {
        downloadArtistImagesOnStart = value;
    }

    /**
     * The source name and type identify the queue. A different source, or busy, sets play state 0,
     * but only when isShowAlbumArtFlag() holds and repeatMode is 3. A null queueTitle or queueType
     * throws before any field changes, so the old queue stays in place.
     */
    public void setPlaylistSource(long[] newQueueList, String sourceName, String sourceType, boolean queueModified, boolean busy) {
        try {
            if ((busy || !queueTitle.equals(sourceName) || !queueType.equals(sourceType)) && isShowAlbumArtFlag() && repeatMode == 3) {
                setPlayState(0);
            }
            queueTitle = sourceName;
            queueType = sourceType;
            isQueueModified = queueModified;
            isBusy = busy;
            queueIds = new ArrayList<>();
            originalQueueIds = new ArrayList<>();
            // Both lists get the ids in array order; originalQueueIds keeps that order after the
            // live queue is shuffled.
            for (int i = 0; i < newQueueList.length; i++) {
                queueIds.add(newQueueList[i]);
                originalQueueIds.add(newQueueList[i]);
            }
            // The shuffle always runs here, whatever the shuffle setting, and duplicates are
            // removed after it.
            shuffleQueue();
            removeDuplicateIds();
        } catch (Exception e) {
        }
    }

    public void setGapless(boolean value) {
        showQueueTitleWithSongLabels = value;
    }

    // Fisher-Yates shuffle, then moves the song at the current queue index to the front.
    public void shuffleQueue() {
        try {
            Random random = new Random();
            // Each pass swaps index i with a random j in 0..i, so every order is equally likely.
            for (int i = queueIds.size() - 1; i > 0; i--) {
                int j = random.nextInt(i + 1);
                long temp = (Long) queueIds.get(j);
                queueIds.set(j, (Long) queueIds.get(i));
                queueIds.set(i, temp);
            }
            // The element moved is whatever sits at getQueueIndex() after shuffling. For example,
            // [10,20,30] shuffled to [30,10,20] with index 1 moves 10 forward, giving [10,30,20].
            // An empty queue or an out-of-range index throws, and the catch leaves the shuffled
            // order as it is.
            int currentPos = getQueueIndex();
            long currentSong = (Long) queueIds.get(currentPos);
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
            if (bassBoostBackup != null) {
                bassBoostBackup.release();
                bassBoostBackup = null;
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
            unregisterReceiver(wakeUpReceiver);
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
            Bitmap artwork = MediaUtils.loadSongArtwork(context, getSongDuration(), findSongById(currentSongId), isScanOnBoot(), isJAudioTagger(), isWasLoading());
            return artwork != null ? artwork : BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        } catch (Exception e) {
            return BitmapFactory.decodeResource(context.getResources(), R.drawable.albumart_2);
        }
    }

    public ArrayList getQueuedList() {
        return lastQueue;
    }

    public String getPlaylistSortField() {
        return sortGenreSongs;
    }

    public boolean isEnabled() {
        return downloadArtistImagesOnStart;
    }

    public boolean getCompactView() {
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
}
