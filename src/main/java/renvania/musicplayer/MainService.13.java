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
package renvania.musicplayer;
import android.app.Service;
import android.content.ContentUris;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.IBinder;
import android.os.PowerManager;
import android.provider.MediaStore;
import android.widget.Toast;
import model.PlayCount;
import model.Playlist;
import model.RecentPlay;
import model.ServiceListener;
import model.Track;
import power.amp.musicplayer.pi.audioplayer.R;
import task.ArtworkLoader;
import task.FadeThread;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;

public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * One of two fade workers. FadeThread is assigned to a Thread variable, so it is a Thread
     * subclass, and the stop methods only ask it to stop while it is still alive.
     */
    FadeThread firstFadeThread;
    /**
     * Center frequency of each equalizer band. getBandCenterFreq reads it only for indexes below
     * bandCount.
     */
    int[] bandCenterFreqs;
    FadeThread secondFadeThread;
    ArtworkLoader artworkLoader;
    /**
     * Level of each equalizer band, read by getBandLevel under the same bandCount bound as
     * bandCenterFreqs.
     */
    int[] bandLevels;
    AudioFocusRequest audioFocusRequest;
    /**
     * Song ids in the order setOriginalQueue received them. originalQueueTracks holds the matching
     * Track lookups at the same positions.
     */
    ArrayList originalQueue;
    ArrayList originalQueueTracks;
    ArrayList historyList;
    ArrayList lastQueue;
    /**
     * Independent copy of a queue's ids taken by setPlayQueueSnapshot, so later edits to the
     * caller's list do not reach it.
     */
    ArrayList queueSnapshot;
    /**
     * Favorite song ids. removeFavorites removes entries by equality, so an entry must equal the
     * id object passed in to be dropped.
     */
    ArrayList favoriteIds;
    /**
     * Position to resume from. seekPlayer stores the requested position here when nothing is
     * playing, and seekWithFade stores the validated position in both branches.
     */
    long lastPosition;
    String defaultTab;
    SharedPreferences.Editor prefsEditor;
    /**
     * The one MediaPlayer that preparePlayer resets and refills for each track, shared by every
     * playback and seek method.
     */
    MediaPlayer currentPlayer;
    ArrayList tracks;
    ArrayList allSongs;
    ArrayList albums;
    ArrayList excludedFolders;
    ArrayList genres;
    /**
     * Play queue as boxed Long song ids. moveSongInQueue reorders it in place.
     */
    ArrayList queueIds;
    ArrayList folderList;
    /**
     * RecentPlay entries. updateRecentPlay keeps at most one entry per song id by overwriting the
     * time of an existing entry.
     */
    ArrayList recentlyPlayed;
    /**
     * PlayCount entries. These are searched linearly by song id in findMostPlayedEntry and
     * removeMostPlayed.
     */
    ArrayList mostPlayed;
    String currentPath;
    /**
     * Running sleep countdown, or null. startSleepTimer cancels any previous one before it creates
     * a new one.
     */
    CountDownTimer sleepTimer;
    boolean equalizerEnabled;
    /**
     * Progress timer. cancelProgressTimer cancels it and sets it to null, because a cancelled
     * java.util.Timer cannot schedule tasks again.
     */
    public Timer progressTimer;
    AudioManager audioManager;
    String[] presetNames;
    public TimerTask progressTask;
    int currentIndex = 0;
    int historyIndex = 0;
    long sleepTimerRemaining = 0L;
    /**
     * preparePlayer only checks 1 and 2: mode 1 starts currentVolume at maxVolume and mode 2
     * starts fadeOutVolume at maxVolume. Any other value changes neither.
     */
    int playbackMode = 1;
    /**
     * Overall volume passed to setStereoVolume together with leftVolume and rightVolume. All three
     * default to 100, and resetPlayerState returns them to 100.
     */
    int maxVolume = 100;
    int currentVolume = 0;
    int fadeOutVolume = 0;
    int leftVolume = 100;
    int rightVolume = 100;
    /**
     * Fade length that seekWithFade gives to playSong when fadeOnSeek is set. When fadeOnSeek is
     * off, 100 is passed instead.
     */
    int fadeDuration = 1500;
    int crossFadeDuration = 2000;
    boolean fadeOnSeek = true;
    boolean crossFade = true;
    /**
     * When set, isCrossFadeActive allows crossfade only while repeatMode is 3.
     */
    boolean crossFadeOnShuffleOnly = false;
    /**
     * Chooses the seek path: true seeks the player directly, false restarts the song with a fade.
     */
    boolean legacyMode = true;
    /**
     * Song that seekWithFade restarts through playSong. It starts at -1, and preparePlayer treats
     * ids that are zero or below as tracks without a media store id.
     */
    long currentSongId = -1L;
    int playbackPosition = 0;
    boolean shuffle = false;
    /**
     * resetPlayerState sets this back to 0. Value 3 is the one isCrossFadeActive checks for when
     * crossFadeOnShuffleOnly is on.
     */
    int repeatMode = 0;
    boolean hideShortFiles = false;
    int shortFilesDuration = 15;
    boolean splitArtists = false;
    boolean splitAlbums = false;
    boolean playSearchResults = false;
    boolean cancelShuffleOnQueueChange = true;
    boolean alwaysResumeAudioFocus = true;
    boolean cancelShuffleOnPlayCategory = true;
    boolean cancelSelectionModeOnZero = true;
    boolean openPlayerScreenOnSongClick = false;
    int recentSongsTimeSpan = 30;
    boolean searchRelatedText = false;
    boolean searchAllFields = true;
    boolean runMediaScannerOnStart = false;
    boolean scannerMatchTitleAndArtist = false;
    boolean removeDuplicateEntries = true;
    boolean removeEmptyEntries = true;
    boolean countPlaybacks = true;
    boolean countPlaybackTimes = true;
    /**
     * Set only when a focus loss actually paused playback. A later focus gain resumes playback
     * only while this is true.
     */
    boolean pausedByFocusLoss = false;
    boolean pauseOnAudioFocusLoss = true;
    boolean pauseOnTransientFocusLoss = true;
    boolean resumeOnAudioFocusGain = true;
    boolean pauseWhenVolumeMuted = false;
    boolean startPlaybackOnAppStart = false;
    boolean startPlaybackOnHeadphoneIn = false;
    boolean pausePlaybackOnHeadphoneOut = true;
    boolean startPlaybackOnBluetoothIn = false;
    boolean pausePlaybackOnBluetoothOut = true;
    boolean startPlaybackOnBluetoothInBg = false;
    int lyricsTextSize = 1;
    boolean lyricsKeepScreenOn = false;
    String lyricsScreenPriority = "online";
    String onlineLyricsType = "synced";
    String lyricsSecondText = "artist";
    boolean readEmbeddedAlbumArts = true;
    boolean downloadAlbumArtsOnStart = false;
    String albumArtsReader = "j_audio_tagger";
    String tagsReader = "j_audio_tagger";
    boolean readAlbumArtsFromFilePaths = false;
    boolean readTagsFromFilePaths = false;
    boolean downloadArtistImageWifiOnly = false;
    String downloadArtistImageSize = "1200";
    boolean loadAlbumArtsInLists = true;
    boolean loadArtistImagesInLists = true;
    boolean extraSpacingInListMenu = false;
    boolean highlightPlayingTrackInLists = true;
    boolean showFloatingButtonsInLists = true;
    boolean showAddTracksButtonInPlaylists = true;
    boolean showPlaybackCounts = true;
    boolean showLastPlayedTime = true;
    boolean showLibraryAddedTime = true;
    boolean settingsButtonLongClickable = true;
    boolean showSimpleSeekBar = false;
    boolean totalTimeClickable = true;
    boolean showTrackLabelIcons = true;
    boolean showAudioInfo = true;
    boolean showRewindForwardButtons = true;
    boolean runningSongLabels = true;
    boolean artistNameClickable = true;
    boolean queueTitleClickable = true;
    boolean showQueueTitleWithSongLabels = true;
    boolean prevButtonRestartsSong = true;
    boolean fadeEnabled = true;
    boolean showAdditionalButtonsOverAlbumArt = true;
    boolean showSleepTimerStatusOverAlbumArt = true;
    String albumArtSwipeUpAction = "lyrics";
    String albumArtSwipeDownAction = "back";
    String albumArtSwipeLeftRightAction = "prev_next";
    String albumArtPosition = "below_album_art";
    String albumArtClickAction = "go_to_album";
    boolean showExtendedHeaderBar = true;
    boolean showExtendedBottomBar = true;
    boolean showBottomBarSeekBar = false;
    boolean showBottomBarPreviousNextButtons = true;
    boolean showBottomBarUpArrow = true;
    boolean animateArt = true;
    boolean allowPlayback = true;
    boolean allowQueueEdit = true;
    boolean showAlbumsCategory = true;
    boolean loudnessEnabled = true;
    boolean crossfadeEnabled2 = true;
    boolean showAlbumArt = true;
    boolean equalizerVisible = true;
    boolean rememberPosition = true;
    boolean folderView = true;
    boolean showAlbumArtist = true;
    boolean showRecentlyAddedCategory = true;
    boolean fullscreenMode = true;
    boolean autoScanEnabled = true;
    int maxSpanRecentlyPlayed = 10;
    int minCountMostlyPlayed = 1;
    boolean showCategoryIconsInHomeWindow = true;
    boolean closeAppOnSleepTimer = false;
    boolean closeAppOnNotificationSwipe = true;
    boolean closeAppOnBackPress = true;
    /**
     * Number of valid entries in presetNames. getPresetName rejects indexes outside this range.
     */
    int presetCount = 0;
    int currentPreset = 0;
    /**
     * Number of valid equalizer bands. It is the bound for both bandCenterFreqs and bandLevels.
     */
    int bandCount = 0;
    short bassBoostLevel = 0;
    short virtualizerLevel = 0;
    /**
     * 100 means the normal rate. preparePlayer applies speed and pitch only when they differ from
     * 100.
     */
    int playSpeed = 100;
    int playPitch = 100;
    int dialogButtonsTop = 30;
    String artistPath = "";
    String filterText = "";
    String genrePath = "";
    String lastComposer = "";
    String lastYear = "";
    String unFoundFilesFile = "";
    String sortSongs = "name";
    String sortAlbums = "name";
    String sortAlbumTracks = "name";
    String sortAddToPlSongs = "name";
    String sortYears = "year";
    String composerSortOrder = "name";
    String artistSortOrder = "name";
    String genreSortOrder = "name";
    int artistSongsListType = 2;
    int composerSongsListType = 2;
    int genreSongsListType = 2;
    int folderSongsListType = 2;
    int artistAlbumsListType = 5;
    int composerAlbumsListType = 5;
    int genreAlbumsListType = 5;
    int yearAlbumsListType = 5;
    int folderAlbumsListType = 5;
    int artistsListType = 2;
    int albumsListType = 2;
    int genresListType = 2;
    int composersListType = 2;
    int playlistsListType = 2;
    /**
     * True only after a granted focus request or a focus gain callback. Every kind of focus loss
     * clears it.
     */
    boolean hasAudioFocus = false;

    /**
     * ServiceListener objects that receive the notify callbacks. refreshListeners calls
     * onDataChanged(true) on each one in order.
     */
    private final ArrayList listeners = new ArrayList<>();
    /**
     * Created once, so every client that binds receives the same binder instance.
     */
    private IBinder binder = new LocalBinder();

    /**
     * Keeps one entry per track. If an entry exists its play time is overwritten, otherwise a new
     * entry is appended. For example, calls with (42, t1) and then (42, t2) leave a single entry
     * for 42 holding t2.
     */
    public void updateRecentPlay(long trackId, long playTime) {
        try {
            if (findHistoryEntry(trackId) != null) {
                findHistoryEntry(trackId).setPlayTime(playTime);
            } else {
                recentlyPlayed.add(new RecentPlay(trackId, playTime));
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

    public void setPlaylistsListType(int type) {
        playlistsListType = type;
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
            long songId = (Long) queueIds.get(fromIndex);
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

    public int getArtistSongsListType() {
        return artistSongsListType;
    }

    public boolean isArtistNameClickable() {
        return artistNameClickable;
    }

    public boolean isSearchAllFields() {
        return searchAllFields;
    }

    /**
     * Uses the same remove-then-insert reorder as moveSongInQueue, applied to folderList, and
     * unboxes each entry as a Long.
     */
    public void moveAlbumInQueue(int fromIndex, int toIndex) {
        try {
            long songId = (Long) folderList.get(fromIndex);
            folderList.remove(fromIndex);
            folderList.add(toIndex, Long.valueOf(songId));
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
            albumArtPosition = "over_album_art";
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

    public int getAlbumsListType() {
        return albumsListType;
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
            Playlist playlist = findPlaylist(playlistName);
            for (int i = 0; i < songIds.size(); i++) {
                if (!playlist.containsSong((Long) songIds.get(i))) {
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
            animateArt = true;
            allowPlayback = true;
            allowQueueEdit = true;
            showAlbumsCategory = true;
            loudnessEnabled = true;
            crossfadeEnabled2 = true;
            showAlbumArt = true;
            equalizerVisible = true;
            rememberPosition = true;
            folderView = true;
            showAlbumArtist = true;
            showRecentlyAddedCategory = true;
            fullscreenMode = true;
            autoScanEnabled = true;
        } catch (Exception e) {
        }
    }

    public void setCrossFade(boolean enabled) {
        crossFade = enabled;
    }

    /**
     * Copies the ids and then rebuilds originalQueueTracks in the same order through findSongById.
     * If one entry fails to cast, the loop stops at that entry and the swallowed exception leaves
     * only the tracks built before it.
     */
    public void setOriginalQueue(ArrayList songs) {
        try {
            originalQueue = new ArrayList<>();
            originalQueue.addAll(songs);
            originalQueueTracks = new ArrayList<>();
            for (int i = 0; i < songs.size(); i++) {
                originalQueueTracks.add(findSongById(((Long) songs.get(i)).longValue()));
            }
        } catch (Exception error) {
        }
    }

    public void setRememberPosition(boolean remember) {
        rememberPosition = remember;
    }

    public void setStartPlaybackOnAppStart(boolean enable) {
        startPlaybackOnAppStart = enable;
    }

    /**
     * Fades are stopped before the queue is cleared, and saveState runs last, so whatever it
     * persists is read after the queue has been cleared.
     */
    public void releaseAll() {
        stopFirstFadeThread();
        stopSecondFadeThread();
        clearQueue();
        saveState();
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

    public String getArtistSortOrder() {
        return artistSortOrder;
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
     * Only asks the loader to stop if its thread is still running. A finished or missing loader is
     * left alone.
     */
    public void stopArtworkLoader() {
        try {
            Thread thread = artworkLoader;
            if (thread != null && thread.isAlive()) {
                artworkLoader.stopLoading();
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns null outside 0 to presetCount - 1. For example, with presetCount 3, index 3 returns
     * null and index 2 returns presetNames[2].
     */
    public String getPresetName(int index) {
        if (index < 0 || index >= presetCount) {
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
                    if (((PlayCount) mostPlayed.get(j)).getSongId() == ((Long) songIds.get(i)).longValue()) {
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
            excludedFolders = new ArrayList<>();
            saveExcludedFolders();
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
     * Copies the ids into a new list, so the caller can keep changing its own list.
     */
    public void setPlayQueueSnapshot(ArrayList songIds) {
        try {
            queueSnapshot = new ArrayList<>();
            queueSnapshot.addAll(songIds);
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
        return presetCount;
    }

    /**
     * Linear search that returns the first entry for songId, or null when the id has never been
     * counted.
     */
    public PlayCount findMostPlayedEntry(long songId) {
        for (int i = 0; i < mostPlayed.size(); i++) {
            if (((PlayCount) mostPlayed.get(i)).getSongId() == songId) {
                return (PlayCount) mostPlayed.get(i);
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
            Playlist playlist = findPlaylist(playlistName);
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
     * Stops the first fade only while its thread is alive. secondFadeThread is untouched, and
     * releaseAll stops both.
     */
    public void stopFirstFadeThread() {
        try {
            Thread thread = firstFadeThread;
            if (thread != null && thread.isAlive()) {
                firstFadeThread.stopFade();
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
                Track track = findSongById(((PlayCount) mostPlayed.get(i)).getSongId());
                if (track != null && ((PlayCount) mostPlayed.get(i)).getCount() >= minCountMostlyPlayed) {
                    track.setPlayCount(((PlayCount) mostPlayed.get(i)).getCount());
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

    public boolean isFolderView() {
        return folderView;
    }

    /**
     * Uses the same first-match-then-break removal as removeMostPlayed, applied to recentlyPlayed.
     */
    public void removeRecentlyPlayed(ArrayList songIds) {
        try {
            for (int i = 0; i < songIds.size(); i++) {
                for (int j = 0; j < recentlyPlayed.size(); j++) {
                    if (((RecentPlay) recentlyPlayed.get(j)).getSongId() == ((Long) songIds.get(i)).longValue()) {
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
     * Despite its name, this resets app-closing, shuffle-cancel and search flags rather than any
     * audio processing values.
     */
    public void resetAudioSettings() {
        try {
            closeAppOnSleepTimer = false;
            closeAppOnNotificationSwipe = true;
            closeAppOnBackPress = true;
            cancelShuffleOnQueueChange = true;
            alwaysResumeAudioFocus = true;
            cancelShuffleOnPlayCategory = true;
            searchRelatedText = false;
            searchAllFields = true;
            playSearchResults = false;
        } catch (Exception e) {
        }
    }

    /**
     * While playing, the current song is restarted through playSong at the position returned by
     * getValidPosition, with the fade length taken from fadeOnSeek. When not playing, the position
     * is only stored in lastPosition for later.
     */
    public void seekWithFade(long position) {
        try {
            if (currentPlayer != null && isPlaying()) {
                // restart the current song at the new position, faded in when enabled
                long newPosition = lastPosition = getValidPosition(position);
                playSong(currentSongId, fadeOnSeek ? fadeDuration : 100, newPosition, false);
            } else {
                lastPosition = getValidPosition(position);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Replaces the track list with a copy but leaves originalQueue alone, so the caller must keep
     * the two lists aligned.
     */
    public void setOriginalQueueTracks(ArrayList songs) {
        try {
            originalQueueTracks = new ArrayList<>();
            originalQueueTracks.addAll(songs);
        } catch (Exception e) {
        }
    }

    public void setLoudnessEnabled(boolean enabled) {
        loudnessEnabled = enabled;
    }

    public void setTagsReader(String reader) {
        tagsReader = reader;
    }

    /**
     * Stops the second fade only while its thread is alive.
     */
    public void stopSecondFadeThread() {
        try {
            Thread thread = secondFadeThread;
            if (thread != null && thread.isAlive()) {
                secondFadeThread.stopFade();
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

    public int getFolderSongsListType() {
        return folderSongsListType;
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
     * Calls onDataChanged(true) on each listener in order. An exception from one listener stops
     * the loop for the rest.
     */
    public void refreshListeners() {
        try {
            for (int i = 0; i < listeners.size(); i++) {
                ((ServiceListener) listeners.get(i)).onDataChanged(true);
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
            setEqualizerEnabled(false);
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
     * Only stores the value. The player is not moved.
     */
    public void setPlaybackPosition(int position) {
        try {
            playbackPosition = position;
        } catch (Exception exp) {
        }
    }

    public void setCrossfadeEnabled2(boolean enabled) {
        crossfadeEnabled2 = enabled;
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
                        onSleepTimerFinished();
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
                if (pauseOnTransientFocusLoss && isPlaying()) {
                    pausePlayback();
                    pausedByFocusLoss = true;
                }
                hasAudioFocus = false;
            } else if (focusChange == AudioManager.AUDIOFOCUS_LOSS_TRANSIENT_CAN_DUCK) {
                if (pauseOnTransientFocusLoss && isPlaying()) {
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
     * Completion of the current track is passed to handleCompletion, which the player reaches
     * through the listener set in preparePlayer.
     */
    @Override
    public void onCompletion(MediaPlayer player) {
        handleCompletion();
    }
}
