/*
 * Keeps the track library, the current player and a set of settings fields in one Android service,
 * and answers the UI's questions about them. The two album queries rebuild the shared albums list
 * from tracks on every call. They keep only the albums matching a filter, sort them by name, then
 * re-sort by a string key held in a settings field. Playback requests go through playAt, which
 * picks a direct-start path or a fade path from legacyMode. updateMediaSession publishes the
 * current state and track metadata to the MediaSession, reading title, artist and position from
 * the same currentSongId, currentPlayer and lastPosition fields the other methods use.
 */
package renvania.musicplayer;
import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaMetadata;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.media.audiofx.Virtualizer;
import android.media.session.MediaSession;
import android.media.session.PlaybackState;
import android.net.Uri;

import app.model.Album;
import app.model.PlaylistListener;
import app.model.Song;
import power.amp.musicplayer.pi.audioplayer.R;
import app.task.MediaScanTask;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the error, seek-complete, completion and audio-focus callback interfaces, so one
 * instance can be registered as the listener for all four.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener
{
    MediaScanTask currentSong;
    /**
     * Must be assigned before updateMediaSession runs; while it is null, that method's outer catch
     * swallows the failure and nothing is published.
     */
    MediaSession mediaSession;
    /**
     * metadata and playbackState are rebuilt from fresh builders on every updateMediaSession call,
     * so they always hold the most recently published values.
     */
    MediaMetadata metadata;
    PlaybackState playbackState;
    MediaMetadata.Builder metadataBuilder;
    PlaybackState.Builder playbackStateBuilder;
    Virtualizer virtualizer;
    /**
     * Position that getPosition returns whenever the live player is not consulted.
     */
    long lastPosition;
    SharedPreferences prefs;
    /**
     * May be null; getPosition checks for null before reading the live position.
     */
    MediaPlayer currentPlayer;
    /**
     * Raw list whose elements the album queries cast to Song; any other element type throws and
     * makes those queries return null.
     */
    ArrayList tracks;
    /**
     * Replaced with a new list at the start of both searchAlbums and getArtistAlbums, so it holds
     * only the grouping from whichever of them ran last.
     */
    ArrayList albums;
    String queueTitle;
    int fadeOutVolume = 0;
    int leftVolume = 100;
    /**
     * Chooses the playAt branch: true goes to startTrackDirect, false to playTrackWithFade.
     */
    boolean legacyMode = true;
    /**
     * Starts at -1; getCurrentTrackTitle falls back to the no-track string whenever looking this
     * id up throws.
     */
    long currentSongId = -1;
    /**
     * Stored by setRepeatMode before it sets the repeat flag; value 3 is the one case that turns
     * the flag on.
     */
    int repeatMode = 0;
    boolean isUpdating = false;
    boolean splitArtists = false;
    boolean openPlayerScreenOnSongClick = false;
    boolean removeEmptyEntries = true;
    boolean artistDownloadInProgress = false;
    long duration = 0;
    boolean completionHandled = false;
    boolean pauseOnAudioFocusLoss = true;
    /**
     * Starts false and is the value isRepeatOneEnabled reports.
     */
    boolean lyricsKeepScreenOn = false;
    String downloadAlbumArtSize = "1200";
    boolean loadArtistImagesInLists = true;
    boolean extraSpacingInListMenu = false;
    boolean showQueueTitleWithSongLabels = true;
    boolean prevButtonRestartsSong = true;
    boolean fadeEnabled = true;
    /**
     * Written by setLyricsMode.
     */
    String albumArtSwipeUpAction = "lyrics";
    /**
     * Starts true and is the value isNotificationActionsEnabled reports.
     */
    boolean animateArt = true;
    short bassBoostLevel = 0;
    /**
     * Seconds, not milliseconds; skipBackward multiplies by 1000, so the default 30 becomes a
     * 30000 ms jump.
     */
    int fastForwardDuration = 30;
    /**
     * Written by setAlbumSortKey.
     */
    String sortAddToPlSongs = "name";
    /**
     * Sort key for getArtistAlbums; an unrecognised value, including the default "name", leaves
     * the albums in ascending name order.
     */
    String sortArtistAlbums = "name";
    String sortComposerAlbums = "name";
    String artistSortKey = "name";
    /**
     * Sort key for searchAlbums, written by setArtistSortOrder; it accepts the same values as
     * sortArtistAlbums, and anything unrecognised keeps ascending name order.
     */
    String artistSortOrder = "name";
    int composerSongsListType = 2;
    int barHeight = 2;
    /**
     * Value that getMaxRetries reports.
     */
    int connectionLimit = 2;
    int albumArtistAlbumsListType = 5;
    int fadeSeconds = 5;
    boolean hasAudioFocus = false;
    /**
     * Final, so the list object itself is never replaced; removeListener only changes its
     * contents.
     */
    private final ArrayList listeners = new ArrayList();

    /**
     * Returns the albums for which hasTrackKey(source) is true, ordered by artistSortOrder. It
     * returns an empty list when nothing matches, and null if anything in the grouping, filtering
     * or sorting throws, so callers must handle both. Collections.sort is stable, so the name sort
     * done first breaks ties in every later key. For example, with the "tracks_count" key, two
     * albums of 5 tracks named "beta" and "Alpha" end up as "Alpha" then "beta".
     */
    public ArrayList searchAlbums(String source) {
        try {
            // Group all tracks into albums by album name and artist
            albums = new ArrayList();
            // Each track either joins the group findAlbumGroup returns for its album and artist
            // names, or starts a new Album seeded with that track's date added, album and artist
            // names.
            for (int z = 0; z < tracks.size(); z++) {
                if (findAlbumGroup(((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames()) != null) {
                    findAlbumGroup(((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames()).addTrack(((Song) tracks.get(z)));
                } else {
                    Album album = new Album(((Song) tracks.get(z)).getDateAdded(), ((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames());
                    album.addTrack((Song) tracks.get(z));
                    albums.add(album);
                }
            }
            // Filtering happens after the full grouping, so whether an album matches depends on
            // all of its tracks, not just the first one seen.
            ArrayList filteredAlbums = new ArrayList();
            for (int i2 = 0; i2 < albums.size(); i2++) {
                Album album = (Album) albums.get(i2);
                if (album.hasTrackKey(source)) {
                    filteredAlbums.add(album);
                }
            }
            // Base order: album names compared case-insensitively by upper-casing both sides.
            // Every branch below re-sorts on top of this order.
            Collections.sort(filteredAlbums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    String s1 = album1.getName().toUpperCase();
                    String s2 = album2.getName().toUpperCase();
                    int res = s1.compareTo(s2);
                    return res;
                }

                @Override
                public int compare(Object album1, Object album2) {
                    return compareAlbums((Album) album1, (Album) album2);
                }
            });
            // Each "_inverse" key swaps the comparison operands, giving descending order on the
            // same property the plain key uses.
            if (artistSortOrder.equals("name_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getName().toUpperCase();
                        String s2 = album2.getName().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getArtist().toUpperCase();
                        String s2 = album2.getArtist().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("album_artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackKey().toUpperCase();
                        String s2 = album2.getFirstTrackKey().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("album_artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackKey().toUpperCase();
                        String s2 = album2.getFirstTrackKey().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("composer")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackSource().toUpperCase();
                        String s2 = album2.getFirstTrackSource().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("composer_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackSource().toUpperCase();
                        String s2 = album2.getFirstTrackSource().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("genre")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackTitle().toUpperCase();
                        String s2 = album2.getFirstTrackTitle().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("genre_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackTitle().toUpperCase();
                        String s2 = album2.getFirstTrackTitle().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("date")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getEarliestTime();
                        long t1 = album1.getEarliestTime();
                        int res = (int) (t1 - t2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("date_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long t2 = album2.getLatestTime();
                        long t1 = album1.getLatestTime();
                        int res = (int) (t2 - t1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("year")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMinTrackNumber();
                        int s2 = album2.getMinTrackNumber();
                        int res = s1 - s2;
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("year_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMaxTrackNumber();
                        int s2 = album2.getMaxTrackNumber();
                        int res = s2 - s1;
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("duration")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s1 = album1.getTotalDuration();
                        long s2 = album2.getTotalDuration();
                        int res = (int) (s1 - s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("duration_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        long s2 = album2.getTotalDuration();
                        long s1 = album1.getTotalDuration();
                        int res = (int) (s2 - s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("tracks_count")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        int res = s1 - s2;
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (artistSortOrder.equals("tracks_count_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getTrackCount();
                        int s2 = album2.getTrackCount();
                        int res = s2 - s1;
                        return res;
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
    public boolean isRepeatOneEnabled() {
        return lyricsKeepScreenOn;
    }

    /**
     * Reports the animateArt field, which starts true.
     */
    public boolean isNotificationActionsEnabled() {
        return animateArt;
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
            mmr.setDataSource(MainService.this, uri);
            String title = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_TITLE);
            String artist = mmr.extractMetadata(MediaMetadataRetriever.METADATA_KEY_ARTIST);

            // Released once both tags are read; the extracted Strings stay usable afterwards.
            mmr.release();
            Song track = findSongByTitleArtist(title, artist);
            if (track != null) {
                // Playback is started before the queue is replaced by the full sorted song list.
                playTrackNow(track.getId());
                setPlaylistSource(toLongArray(getSortedSongs()), "", getString(R.string.all_tracks), false, false);
            } else {
                showToastMessage(getString(R.string.error_playing_this_media_file));
            }
        } catch (Exception e) {
            showToastMessage(getString(R.string.error_playing_this_media_file));
        }
    }

    public void setLyricsMode(String mode) {
        albumArtSwipeUpAction=mode;
    }

    public void setFadeSeconds(int seconds2) {
        fadeSeconds = seconds2;
    }

    /**
     * Stores the flag in removeEmptyEntries. Unlike the other setters here, it then reloads the
     * library immediately.
     */
    public void setGaplessEnabled2(boolean gaplessEnabled) {
        removeEmptyEntries = gaplessEnabled;
        reloadLibraryQuietly();
    }

    public void setAlbumSortKey(String key) {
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
                seekOrPlay(getPosition() - mseconds);
            }
        } catch (Exception e) {
        }
    }

    /**
     * Returns the live player position only when a player exists and isShuffleEnabled3() is true.
     * Otherwise it returns the cached lastPosition, and it returns 0 if either call throws.
     */
    public long getPosition() {
        try {
            if (currentPlayer != null && isShuffleEnabled3()) {
                return currentPlayer.getCurrentPosition();
            } else {
                return lastPosition;
            }
        } catch (Exception e) {
            return 0;
        }
    }

    public int getMaxRetries() {
        return connectionLimit;
    }

    /**
     * Same grouping, stable name pre-sort and key-driven re-sort as searchAlbums, but it keeps
     * albums where hasArtist matches and orders them by sortArtistAlbums. It also overwrites the
     * shared albums list, and returns null on any exception.
     */
    public ArrayList getArtistAlbums(String artist) {
        try {
            // Group all tracks into albums by album name and artist
            albums = new ArrayList();
            for (int z = 0; z < tracks.size(); z++) {
                if (findAlbumGroup(((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames()) != null) {
                    findAlbumGroup(((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames()).addTrack(((Song) tracks.get(z)));
                } else {
                    Album album = new Album(((Song) tracks.get(z)).getDateAdded(), ((Song) tracks.get(z)).getAlbum(), ((Song) tracks.get(z)).getArtistNames());
                    album.addTrack((Song) tracks.get(z));
                    albums.add(album);
                }
            }
            ArrayList filteredAlbums = new ArrayList();
            for (int i2 = 0; i2 < albums.size(); i2++) {
                Album album = (Album) albums.get(i2);
                // splitArtists is passed through, so the same artist can match differently
                // depending on that setting.
                if (album.hasArtist(artist, splitArtists)) {
                    filteredAlbums.add(album);
                }
            }
            Collections.sort(filteredAlbums, new Comparator() {
                public int compareAlbums(Album album1, Album album2) {
                    String s1 = album1.getName().toUpperCase();
                    String s2 = album2.getName().toUpperCase();
                    int res = s1.compareTo(s2);
                    return res;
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
                        int res = s2.compareTo(s1);
                        return res;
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
                        int res = s1.compareTo(s2);
                        return res;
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
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("album_artist")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackKey().toUpperCase();
                        String s2 = album2.getFirstTrackKey().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("album_artist_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackKey().toUpperCase();
                        String s2 = album2.getFirstTrackKey().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("composer")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackSource().toUpperCase();
                        String s2 = album2.getFirstTrackSource().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("composer_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackSource().toUpperCase();
                        String s2 = album2.getFirstTrackSource().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("genre")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackTitle().toUpperCase();
                        String s2 = album2.getFirstTrackTitle().toUpperCase();
                        int res = s1.compareTo(s2);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("genre_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        String s1 = album1.getFirstTrackTitle().toUpperCase();
                        String s2 = album2.getFirstTrackTitle().toUpperCase();
                        int res = s2.compareTo(s1);
                        return res;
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
                        int res = (int) (t1 - t2);
                        return res;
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
                        int res = (int) (t2 - t1);
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("year")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMinTrackNumber();
                        int s2 = album2.getMinTrackNumber();
                        int res = s1 - s2;
                        return res;
                    }

                    @Override
                    public int compare(Object album1, Object album2) {
                        return compareAlbums((Album) album1, (Album) album2);
                    }
                });
            } else if (sortArtistAlbums.equals("year_inverse")) {
                Collections.sort(filteredAlbums, new Comparator() {
                    public int compareAlbums(Album album1, Album album2) {
                        int s1 = album1.getMaxTrackNumber();
                        int s2 = album2.getMaxTrackNumber();
                        int res = s2 - s1;
                        return res;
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
                        int res = (int) (s1 - s2);
                        return res;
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
                        int res = (int) (s2 - s1);
                        return res;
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
                        int res = s1 - s2;
                        return res;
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
                        int res = s2 - s1;
                        return res;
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

    public void setBarHeight(int height) {
        barHeight = height;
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
                setRepeatFlag(true);
                updateRepeatState();
            } else {
                setRepeatFlag(false);
            }
        } catch (Exception e) {
        }
    }

    public void setArtistSortOrder(String order) {
        artistSortOrder = order;
    }

    /**
     * Swallows any exception from pause, so callers get no signal that pausing failed.
     */
    public void pauseSafely() {
        try {
            pause();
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
            metadataBuilder.putString("android.media.metadata.DISPLAY_SUBTITLE", getCurrentArtist());
            metadataBuilder.putString("android.media.metadata.TITLE", getCurrentTrackTitle());
            metadataBuilder.putString("android.media.metadata.ARTIST", getCurrentArtist());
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
            return getSongById(currentSongId).getTitle();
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
}
