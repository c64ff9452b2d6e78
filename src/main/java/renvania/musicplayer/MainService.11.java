/*
 * A bound Android service that keeps the player's library, queue and settings in memory as shared
 * mutable fields and gives the screens get/set access to them. Library state is held as lists of
 * songs, albums, folders and playlists, and song ids are resolved back to Song objects through
 * findSongById. The queue is held twice, as queueIds and playOrderIds, and every queue edit here
 * changes both lists together. Volume, balance and bass boost are mixed into the player through
 * setStereoVolume and two BassBoost effects. Most mutators end by calling notifyListenersPrepared
 * so that bound screens re-read the state, and they swallow any exception, so a failed call just
 * leaves the state as it was when the exception hit.
 */
package renvania.musicplayer;
import android.app.Service;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.AudioEffect;
import android.media.audiofx.BassBoost;
import android.net.ConnectivityManager;
import android.net.NetworkCapabilities;
import android.net.Uri;
import android.os.IBinder;

import androidx.core.os.ConfigurationCompat;

import app.model.Album;
import app.model.IntSeries;
import model.Playlist;
import app.model.Song;

import java.util.ArrayList;

public class MainService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {

    /**
     * Kept in step with bassBoostBackup by setBassBoostStrength, which changes both only when both
     * are non-null.
     */
    BassBoost bassBoost;
    BassBoost bassBoostBackup;
    /**
     * Holds boxed Long song ids; lookups such as contains(id) rely on a long autoboxing to an
     * equal Long.
     */
    ArrayList favoriteIds;
    long lastPosition;
    String statusText;
    SharedPreferences prefs;
    SharedPreferences playbackPrefs;
    SharedPreferences.Editor prefsEditor;
    SharedPreferences.Editor playbackPrefsEditor;
    MediaPlayer mediaPlayer;
    /**
     * The full song list, used for folder and album counts; visibleTracks is the filtered subset
     * that removeFromVisibleTracks and filterVisibleSongs work on.
     */
    ArrayList tracks;
    ArrayList visibleTracks;
    ArrayList albums;
    ArrayList folders;
    ArrayList playlists;
    /**
     * Queue ids and play-order ids are edited together everywhere in this class, so a song id is
     * either in both lists or in neither.
     */
    ArrayList queueIds;
    ArrayList playOrderIds;
    ArrayList intSeriesList;
    /**
     * Which of these two indexes is current is chosen by playbackMode in getPlaybackIndex (1 picks
     * currentIndex, 2 picks historyIndex).
     */
    int currentIndex = 0;
    int historyIndex = 0;
    boolean isQueueModified = false;
    long lastSongId = 0L;
    int playbackMode = 1;
    /**
     * Volumes are percentages from 0 to 100; maxVolume is the overall level, and leftVolume and
     * rightVolume are the per-channel factors set by setBalance.
     */
    int maxVolume = 100;
    int leftVolume = 100;
    int rightVolume = 100;
    boolean playing = false;
    int crossFadeDuration = 2000;
    /**
     * -1 means no current song; every path that removes the current song from the queue resets it
     * to -1.
     */
    long currentSongId = -1L;
    String appTag = "PowerAudioPlus";
    Uri artUri = null;
    int equalizerPreset = 0;
    boolean shuffle = false;
    int repeatMode = 0;
    boolean hideShortFiles = false;
    int shortFilesDuration = 15;
    boolean isLoading = false;
    boolean splitAlbums = false;
    boolean cancelShuffleOnQueueChange = true;
    boolean markListEnd = true;
    boolean loadBackgrounds = true;
    boolean cancelShuffleOnPlayCategory = true;
    boolean openPlayerScreenOnSongClick = false;
    boolean searchRelatedText = false;
    boolean removeDuplicateEntries = true;
    boolean removeEmptyEntries = true;
    boolean pauseOnAudioFocusLoss = true;
    boolean resumeOnAudioFocusGain = true;
    boolean muted = false;
    boolean startPlaybackOnHeadphoneIn = false;
    boolean resumePlaybackOnHeadphoneIn = false;
    boolean startPlaybackOnBluetoothIn = false;
    boolean resumePlaybackOnBluetoothIn = false;
    boolean pausePlaybackOnBluetoothOut = true;
    boolean startPlaybackOnBluetoothInBg = false;
    boolean pausePlaybackOnAudioNoisy = false;
    int lyricsTextSize = 1;
    boolean lyricsKeepScreenOn = false;
    String lyricsScreenPriority = "online";
    String onlineLyricsType = "synced";
    String lyricsSecondText = "artist";
    String albumArtSecondText = "artist";
    String downloadAlbumArtSize = "1200";
    int albumArtSearchLimit = 10;
    boolean downloadAlbumArtWifiOnly = false;
    boolean readEmbeddedAlbumArts = true;
    boolean downloadAlbumArtsOnStart = false;
    String albumArtsReader = "j_audio_tagger";
    String tagsReader = "j_audio_tagger";
    boolean readAlbumArtsFromFilePaths = false;
    boolean readTagsFromFilePaths = false;
    boolean downloadArtistImageWifiOnly = false;
    String downloadArtistImageSize = "1200";
    boolean downloadArtistImagesOnStart = false;
    boolean loadArtistImagesInLists = true;
    boolean showAddTracksButtonInPlaylists = true;
    boolean showPlaybackCounts = true;
    int visualizerStyle = 1;
    boolean totalTimeClickable = true;
    boolean showRewindForwardButtons = true;
    boolean queueTitleClickable = true;
    boolean showAdditionalButtonsOverAlbumArt = true;
    String albumArtSwipeUpAction = "lyrics";
    String albumArtSwipeLeftRightAction = "prev_next";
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
    boolean folderView = true;
    int maxSpanRecentlyPlayed = 10;
    int minCountMostlyPlayed = 1;
    boolean closeAppOnSleepTimer = false;
    boolean closeAppOnNotificationSwipe = true;
    boolean closeAppOnBackPress = true;
    /**
     * Range 0 to 1000, the only values setBassBoostStrength accepts.
     */
    short bassBoostLevel = 0;
    short virtualizerLevel = 0;

    // strings
    String rootDir = "";
    String playlistsDir = "";
    String albumArtsDir = "";
    String artistImagesDir = "";
    String lyricsDir = "";
    String exportPath = "";
    String backupDir = "";
    String cacheDir = "";
    String tempDir = "";

    String sortSongs = "name";
    String sortAlbums = "name";
    String sortArtists = "name";
    String sortGenres = "name";
    String sortFolders = "name";
    String sortAlbumSongs = "name";
    String sortArtistSongs = "name";
    String sortGenreSongs = "name";
    String sortFolderSongs = "name";
    String sortPlaylistSongs = "name";

    //int
    int songsListType = 2;
    int albumsListType = 2;
    int artistsListType = 2;
    int genresListType = 2;
    int foldersListType = 2;
    int playlistsListType = 2;
    int albumSongsListType = 2;
    int artistSongsListType = 2;
    int genreSongsListType = 2;
    int folderSongsListType = 2;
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

    private final ArrayList listeners = new ArrayList<>();

    private IBinder binder = new LocalBinder();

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
        for (int i = 0; i < intSeriesList.size(); i++) {
            if (((IntSeries) intSeriesList.get(i)).getName().equals(name)) {
                return (IntSeries) intSeriesList.get(i);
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
     * Removes at most one song for each id, because the inner loop breaks after a removal, which
     * also keeps index i valid after remove(i). Target must hold Long values; a cast failure is
     * swallowed and leaves only the removals made so far.
     */
    public void removeFromVisibleTracks(ArrayList target) {
        try {
            for (int j = 0; j < target.size(); j++) {
                for (int i = 0; i < visibleTracks.size(); i++) {
                    if (((Song) visibleTracks.get(i)).getId() == ((Long) target.get(j)).longValue()) {
                        visibleTracks.remove(i);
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
            if (effect != null && bassBoostBackup != null && strength >= 0 && strength <= 1000) {
                bassBoostLevel = strength;
                effect.setEnabled(strength != 0);
                bassBoostBackup.setEnabled(bassBoostLevel != 0);
                bassBoost.setStrength(strength);
                bassBoostBackup.setStrength(strength);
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
        for (int i = 0; i < intSeriesList.size(); i++) {
            if (((IntSeries) intSeriesList.get(i)).getName().equals(name)) {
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
                    ((Playlist) playlists.get(i)).removeSong((Long) target.get(j));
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

    public void setAlbumSongsListType(int type) {
        albumSongsListType = type;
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
        if (index >= 0 && index < intSeriesList.size()) {
            return ((IntSeries) intSeriesList.get(index)).getName();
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
                if (getParentDirectoryWithSlash(((Song) tracks.get(i)).getFilePath()).startsWith(folderPath + "/")) {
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
            playOrderIds.removeAll(ids);
            if (ids.contains(currentSongId)) {
                if (playing) {
                    resumeOrPlay();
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
        return intSeriesList.size();
    }

    /**
     * -1 signals that the list could not be read, which keeps it distinct from an empty order of
     * 0.
     */
    public int getPlayOrderCount() {
        try {
            return playOrderIds.size();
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
     * Same single-match-per-id removal as removeFromVisibleTracks, but on the full track list;
     * visibleTracks is not touched here.
     */
    public void removeSongsFromAll(ArrayList target) {
        try {
            for (int j = 0; j < target.size(); j++) {
                for (int i = 0; i < tracks.size(); i++) {
                    if (((Song) tracks.get(i)).getId() == ((Long) target.get(j)).longValue()) {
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

    public void setSortAlbums(String s) {
        sortAlbums = s;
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
     * Order-preserving form of getFavoriteSongs for playOrderIds: ids that do not resolve are
     * skipped, and null is returned on failure.
     */
    public ArrayList getPlayOrderSongs() {
        try {
            ArrayList songs = new ArrayList<>();
            for (int i = 0; i < playOrderIds.size(); i++) {
                Song song = findSongById((Long) playOrderIds.get(i));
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
     * folders is unset.
     */
    public boolean hasFolder(String folder) {
        int i = 0;
        try {
            for (; i < folders.size(); i++) {
                if (((String) folders.get(i)).equals(folder)) {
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
            playOrderIds.remove(Long.valueOf(songId));
            if (songId == currentSongId) {
                if (playing) {
                    resumeOrPlay();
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
            playOrderIds.clear();
            stopSleepTimer();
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
            if (getPlaylist(newName) != null) {
                showToast(getApplicationContext(),
                        getResources()
                        .getString(power.amp.musicplayer.pi.audioplayer.R.string.playlist_with_this_name_already_exists),
                        0);
                return;
            }
            getPlaylist(oldName).rename(newName, playlistsDir + newName);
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

    public void setFolderView(boolean b) {
        folderView = b;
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
     * If getIntSeries returns null nothing is renamed, but the success message is still shown.
     */
    public void renameIntSeries(String name, int index) {
        try {
            if (getIntSeries(index) != null) {
                getIntSeries(index).setName(name);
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
            Playlist playlist = getPlaylist(playlistName);
            if (!playlist.containsSong(songId)) {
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
        playlistSongsListType = type;
    }

    public void setAllowPlayback(boolean b) {
        allowPlayback = b;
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
            if (!playOrderIds.contains(songId)) {
                playOrderIds.add(Long.valueOf(songId));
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
                Song song = (Song) tracks.get(i);
                if (findAlbum(song.getAlbum(), song.getArtist()) != null) {
                    findAlbum(song.getAlbum(), song.getArtist()).addTrack(song);
                } else {
                    Album album = new Album(song.getAlbumId(), song.getAlbum(), song.getArtist());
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

    public void setAllowQueueEdit(boolean b) {
        allowQueueEdit = b;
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
                if (!playOrderIds.contains(songIds[i])) {
                    playOrderIds.add(Long.valueOf(songIds[i]));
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

    public boolean isMuted() {
        return muted;
    }
}
