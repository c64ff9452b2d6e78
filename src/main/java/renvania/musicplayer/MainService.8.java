/*
 * Holds the player's in-memory song lists and its playback and display settings as plain fields,
 * and builds derived song lists from them. The visible list, tracks, is rebuilt from albumList by
 * filterVisibleSongs. The folder, search and duration queries all scan tracks, and the
 * recent-history queries scan recentlyPlayed, so their results depend on those lists having been
 * filled first. The list queries filter by a linear scan, sort by title, and then may re-sort by a
 * stored order key. They catch every exception and return null or 0 instead of throwing.
 */
package renvania.musicplayer;

import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import app.model.Song;
import app.model.TimeSpan;
import power.amp.musicplayer.pi.audioplayer.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the MediaPlayer error, seek-complete and completion callbacks and the audio-focus
 * callback, so one instance can be registered directly as the listener for a player and for audio
 * focus.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener {
    SharedPreferences prefs;
    /**
     * Visible songs read by the folder, search and duration queries. filterVisibleSongs replaces
     * this reference with a new list, so anything holding the old list does not see the rebuild.
     */
    ArrayList<Song> tracks;
    /**
     * Source list that filterVisibleSongs filters into tracks; it is only read here, never
     * changed.
     */
    ArrayList<Song> albumList;
    /**
     * Deduplicated in place by removeDuplicateIds; the list object itself is kept, so other
     * holders see the change.
     */
    ArrayList<Long> folderList;
    ArrayList<Long> queueIds;
    ArrayList<Long> favoriteIds;
    ArrayList<Song> favoritesList;
    /**
     * Each entry's start is looked up as a song id and its end is used as the time played, in
     * milliseconds, by getRecentSongs2 and findHistoryEntry.
     */
    ArrayList<TimeSpan> recentlyPlayed;
    ArrayList<Song> lastQueue;

    int crossFadeDuration = 2000;
    boolean crossfadeEnabled = true;
    boolean legacyMode = true;

    /**
     * When true, filterVisibleSongs keeps only songs whose whole seconds exceed
     * shortFilesDuration; when false the threshold is 0.
     */
    boolean hideShortFiles = false;
    int shortFilesDuration = 15;
    boolean splitArtists = false;
    boolean runMediaScannerOnStart = false;
    boolean pauseWhenVolumeMuted=false;
    boolean startPlaybackOnAppStart=false;
    boolean startPlaybackOnHeadphoneIn=false;
    boolean pausePlaybackOnHeadphoneOut=true;
    String downloadArtistImageSize="1200";
    boolean loadAlbumArtsInLists=true;
    boolean loadArtistImagesInLists=true;
    boolean showPlaybackCounts=true;
    boolean showSimpleSeekBar=false;
    boolean runningSongLabels=true;
    boolean showSleepTimerStatusOverAlbumArt=true;
    String albumArtSwipeDownAction="back";
    String albumArtSwipeLeftRightAction="prev_next";
    /**
     * Multiplied by 86400000 ms per day in getRecentSongs2, so the default 10 gives an 864,000,000
     * ms window.
     */
    int maxSpanRecentlyPlayed=10;//10 days
    int fastForwardDuration=30;
    boolean resumeOnHeadset=false;
    /**
     * Order key for searchSongs2; values it does not recognise leave results in ascending title
     * order.
     */
    String sortArtistSongs="name";
    String sortArtistAlbums="name";
    /**
     * Order key for getFolderSongs, with the same set of recognised values and the same fallback
     * to title order as sortArtistSongs.
     */
    String encoderSortKey="name";
    int artStyle=2;
    int albumArtistSongsListType=2;
    int addToPlSongsListType=2;
    int albumsListType=5;
    int artistAlbumsListType=5;

    /**
     * Returns the pausePlaybackOnHeadphoneOut flag, which starts as true.
     */
    public boolean isReplayGainEnabled() {
        return pausePlaybackOnHeadphoneOut;
    }
    /**
     * Returns the showSimpleSeekBar flag, which starts as false.
     */
    public boolean isEqualizerEnabled2() {
        return showSimpleSeekBar;
    }

    /**
     * Collects the tracks whose album artist equals folder exactly, matched case-sensitively, and
     * orders them by encoderSortKey. It returns null instead of a list if anything throws.
     */
    public ArrayList getFolderSongs(String folder){
        try {
            ArrayList<Song> songs = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).getAlbumArtist().equals(folder)) {
                    songs.add(tracks.get(i));
                }
            }

            final String order=encoderSortKey;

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
                        return s1.getArtist().toUpperCase().compareTo(s2.getArtist().toUpperCase());
                    }
                });
            }else if(order.equals("composer_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getArtist().toUpperCase().compareTo(s1.getArtist().toUpperCase());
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
                        return (int) (s1.getDateModified() - s2.getDateModified());
                    }
                });
            }else if(order.equals("date_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDateModified() - s1.getDateModified());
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
    public boolean isGaplessEnabled() {
        return pauseWhenVolumeMuted;
    }

    /**
     * Returns the showSleepTimerStatusOverAlbumArt flag, which starts as true.
     */
    public boolean isRepeatEnabled3() {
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
            for (int i = 0; i < folderList.size(); i++) {
                if (!newIds.contains(folderList.get(i))) {
                    newIds.add(folderList.get(i));
                }
            }
            // Clearing and refilling, rather than assigning newIds, keeps the same list instance
            // that other code may hold.
            folderList.clear();
            folderList.addAll(newIds);

            // If the queue pass throws, folderList has already been deduplicated and the queue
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
    public void setFavoriteLimit(int limit) {

        albumsListType = limit;
    }



    /**
     * Stores the flag into loadAlbumArtsInLists.
     */
    public void setShowArtwork(boolean album) {
        loadAlbumArtsInLists = album;
    }



    /**
     * Stores the flag into runningSongLabels.
     */
    public void setDimScreen(boolean dimScreen) {
        runningSongLabels = dimScreen;
    }

    /**
     * Stores the flag into legacyMode.
     */
    public void setNotifyEnabled(boolean notifyEnabled) {
        legacyMode = notifyEnabled;
    }

    /**
     * Stores the flag into runMediaScannerOnStart.
     */
    public void setCrossfadeEnabled(boolean enabled) {
        runMediaScannerOnStart = enabled;
    }

    /**
     * Stores order into sortArtistSongs, which searchSongs2 reads on its next call.
     */
    public void setSearchSortOrder(String order) {
        sortArtistSongs = order;

    }

    /**
     * Stores order into sortArtistAlbums.
     */
    public void setPlaylistSortOrder2(String order) {

        sortArtistAlbums = order;
    }


    /**
     * Stores limit into artistAlbumsListType, which starts as 5.
     */
    public void setRecentLimit(int limit) {
        artistAlbumsListType = limit;
    }

    /**
     * Rebuilds tracks from albumList, dropping songs for which containsPlaylist returns true for
     * their file path, as well as songs that are too short.
     */
    public void filterVisibleSongs() {
        try {
            // tracks is replaced before the loop, so if an exception stops the loop, tracks is
            // left holding only the songs added so far.
            tracks = new ArrayList<Song>();

            for (int i = 0; i < albumList.size(); i++) {
                // Duration is integer-divided by 1000 and must be strictly greater than the
                // threshold. With hideShortFiles true and 15, a 15999 ms song gives 15 and is
                // dropped, while 16000 ms gives 16 and is kept. With the threshold at 0, any song
                // under 1000 ms is still dropped.
                if (!containsPlaylist(albumList.get(i).getFilePath())
                        && (albumList.get(i).getDuration() / 1000) > (hideShortFiles ? shortFilesDuration : 0)) {
                    tracks.add(albumList.get(i));
                }
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns downloadArtistImageSize, a string that starts as "1200".
     */
    public String getFadeDurationMs() {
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
    public ArrayList getRecentSongs2(){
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
     * Selects the tracks for which containsArtist(query, splitArtists) holds, then orders them by
     * sortArtistSongs using the same title-first, stable re-sort scheme as getFolderSongs.
     */
    public ArrayList searchSongs2(String query) {
        try {
            ArrayList<Song> songs = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (tracks.get(i).containsArtist(query, splitArtists)) {
                    songs.add(tracks.get(i));
                }
            }

            // The key is copied once, so a concurrent setSearchSortOrder does not change the order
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
                        return s1.getArtist().toUpperCase().compareTo(s2.getArtist().toUpperCase());
                    }
                });
            }else if(order.equals("composer_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return s2.getArtist().toUpperCase().compareTo(s1.getArtist().toUpperCase());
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
                        return (int) (s1.getDateModified() - s2.getDateModified());
                    }
                });
            }else if(order.equals("date_inverse")) {
                Collections.sort(songs, new Comparator<Song>() {
                    public int compare(Song s1, Song s2) {
                        return (int) (s2.getDateModified() - s1.getDateModified());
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
    public int getListColumns(){
        return addToPlSongsListType;
    }

}
