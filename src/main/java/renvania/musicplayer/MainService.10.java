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
package renvania.musicplayer;

import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import android.widget.Toast;
import app.model.IntSeries;
import model.Playlist;
import app.model.TimeSpan;
import model.Track;
import power.amp.musicplayer.pi.audioplayer.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Receives MediaPlayer error, seek-complete and completion callbacks and audio focus changes
 * through the listener interfaces it implements. Its state sits in package-visible fields that the
 * getters and setters read and write directly, so any class in the package can also change those
 * fields without going through a method.
 */
public class MainService extends Service implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener
{

    /**
     * Read with index 0 as the lowest and index 1 as the highest level a band accepts.
     * setBandLevel rejects levels outside [0]..[1], while applyEqualizerPreset scales presets
     * against [1] only.
     */
    short[] bandLevelRange;
    /**
     * Null until a player is assigned; isPlaying and hasMediaPlayer test for null before using it.
     */
    MediaPlayer mediaPlayer;
    /**
     * Raw list that getSongsByGenre and getSongsByYear scan in full on every call. Each element is
     * cast to Track, so any other element type ends the query with a caught exception and a null
     * result.
     */
    ArrayList tracks;
    int folderSongsListType = 2;
    /**
     * Read by getQueueEntry as a zero-indexed list of IntSeries.
     */
    ArrayList genreList;
    int artistsListType = 2;
    int albumsListType = 2;
    /**
     * Held as a whole percentage; getVolumeLevel divides it by 100, so the default 100 gives 1.0.
     */
    int rightVolume = 100;
    int fadeDuration = 1500;
    boolean crossFadeOnShuffleOnly = false;
    boolean useVolumeKeys = true;
    boolean splitArtists = false;
    boolean splitAlbums = false;

    Toast mToast;
    int stateValue;
    boolean searchAllFields = true;
    boolean startPlaybackOnAppStart = false;
    boolean startPlaybackOnBluetoothIn = false;
    boolean resumePlaybackOnBluetoothIn = false;
    boolean lyricsKeepScreenOn = false;
    String lyricsScreenPriority = "online";
    String lyricsSecondText = "artist";
    /**
     * Both equalizers receive every level change, and applyEqualizerPreset and setBandLevel do
     * nothing unless both are non-null.
     */
    Equalizer equalizer;
    Equalizer equalizer2;
    SharedPreferences settings;
    String artistSortKey = "name";
    int albumViewType = 2;
    /**
     * Index into eqPresets of the active preset, or -1 after setBandLevel has changed a band by
     * hand.
     */
    int currentPreset = 0;
    /**
     * Sort key for getSongsByGenre; sortYearSongs plays the same role for getSongsByYear. Any
     * value that matches no branch, including the default "name", leaves the songs in title order.
     */
    String sortGenreSongs = "name";
    String sortYearSongs = "name";
    String sortComposerSongs = "name";
    String albumArtSecondText = "artist";
    int maxItems = 5;
    boolean showRewindForwardButtons = true;
    boolean prevButtonRestartsSong = true;
    String albumArtSwipeDownAction = "back";
    boolean showExtendedHeaderBar = true;
    boolean showExtendedBottomBar = true;
    /**
     * Exclusive upper bound for the preset indexes that applyEqualizerPreset accepts.
     */
    int presetCount = 0;
    /**
     * Indexed as [preset][band]; each value is on the 0..15 scale that applyEqualizerPreset
     * converts to a device level.
     */
    int[][] eqPresets;
    /**
     * One stored level per band, at indexes 0 to bandCount - 1. Both equalizer methods write here,
     * so the last level applied to a band can be read back.
     */
    int[] bandLevels;
    /**
     * Holds one frequency per band. Each is passed to Equalizer.getBand on each equalizer
     * separately, so every instance resolves its own band index for that frequency.
     */
    int[] bandFrequencies;
    /**
     * Number of bands that the preset loop and the range check in setBandLevel cover; at the
     * default 0, no band is touched.
     */
    int bandCount = 0;
    int fastForwardDuration = 30;
    /**
     * Holds TimeSpan entries whose getStart value removeFromRecentlyPlayed compares with a track
     * id.
     */
    ArrayList recentlyPlayed;
    /**
     * List from which removeQueuedTracks removes the given songs, matching them by equals.
     */
    ArrayList favoriteIds;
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
                if ((((Track) this.tracks.get(i)).getGenre()).equals(genre))

                    songs.add((Track) this.tracks.get(i));
            // The key is read once so the whole ladder below tests a single value. Because
            // sortOrder.equals is called on it, a null key throws and the method returns null.
            final String sortOrder = this.sortGenreSongs;

            // Sort by title first; the chosen order is then applied on top of it
            Collections.sort(songs, new Comparator() {
                // Titles are upper-cased before compareTo so that case does not decide the order:
                // "apple" and "Banana" compare as "APPLE" and "BANANA", which puts apple first.
                public int compareSongs(Track first, Track second) {
                    return first.getTitle().toUpperCase().compareTo(second.getTitle().toUpperCase());
                }

                // The raw Comparator hands over Objects, and this cast assumes every list element
                // is a Track.
                @Override
                public int compare(Object first, Object second) {
                    return compareSongs((Track) first, (Track) second);
                }
            });

            // Collections.sort is stable, so every branch below keeps the title order among tracks
            // with equal keys. For example, two tracks by one artist titled "Beta" and "alpha" end
            // up as alpha, then Beta, under "artist". At most one branch runs.
            if (sortOrder.equals("name_inverse"))
                Collections.sort(songs, new Comparator() {
                    // Reverses the title order by swapping the operands rather than negating the
                    // result; every _inverse branch works the same way.
                    public int compareSongs(Track first, Track second) {
                        return second.getTitle().toUpperCase().compareTo(first.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("artist"))
                Collections.sort(songs, new Comparator() {
                    // Compares the upper-cased getArtistNames values in ascending order.
                    public int compareSongs(Track first, Track second) {
                        return first.getArtistNames().toUpperCase().compareTo(second.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getArtistNames().toUpperCase().compareTo(first.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_artist"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased album artist in ascending order.
                    public int compareSongs(Track first, Track second) {
                        return first.getAlbumArtist().toUpperCase().compareTo(second.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getAlbumArtist().toUpperCase().compareTo(first.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("composer"))
                Collections.sort(songs, new Comparator() {
                    // The "composer" key orders by getArtist, which is also the value its _inverse
                    // branch reverses.
                    public int compareSongs(Track first, Track second) {
                        return first.getArtist().toUpperCase().compareTo(second.getArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("composer_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getArtist().toUpperCase().compareTo(first.getArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased album name, so all tracks of one album stay
                    // together, in title order.
                    public int compareSongs(Track first, Track second) {
                        return first.getAlbum().toUpperCase().compareTo(second.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getAlbum().toUpperCase().compareTo(first.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("genre"))
                Collections.sort(songs, new Comparator() {
                    // Within one genre query every genre here is equal, so this branch and its
                    // inverse leave the title order unchanged.
                    public int compareSongs(Track first, Track second) {
                        return first.getGenre().toUpperCase().compareTo(second.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("genre_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getGenre().toUpperCase().compareTo(first.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("date"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by getDateModified; the sign of the cast difference decides which
                    // track comes first.
                    public int compareSongs(Track first, Track second) {
                        return (int) (first.getDateModified() - second.getDateModified());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("date_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (second.getDateModified() - first.getDateModified());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("track_number"))
                Collections.sort(songs, new Comparator() {
                    // Integer subtraction gives the sign: track 3 against track 7 returns -4, so
                    // track 3 comes first.
                    public int compareSongs(Track first, Track second) {
                        return first.getTrackNumber() - second.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("track_number_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getTrackNumber() - first.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("year"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by year; tracks from the same year keep their title order.
                    public int compareSongs(Track first, Track second) {
                        return first.getYear() - second.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("year_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getYear() - first.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("duration"))
                Collections.sort(songs, new Comparator() {
                    // Ascending by getDuration, through the sign of the cast difference.
                    public int compareSongs(Track first, Track second) {
                        return (int) (first.getDuration() - second.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("duration_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (second.getDuration() - first.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("file_name"))
                Collections.sort(songs, new Comparator() {
                    // Orders by the upper-cased file name, so "a.mp3" and "B.mp3" sort as a.mp3,
                    // then B.mp3.
                    public int compareSongs(Track first, Track second) {
                        return first.getFileName().toUpperCase().compareTo(second.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("file_name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getFileName().toUpperCase().compareTo(first.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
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
    public boolean isRepeatOn() {
        return this.prevButtonRestartsSong;
    }


    /**
     * Reports splitAlbums.
     */
    public boolean isPaused2() {
        return this.splitAlbums;
    }


    /**
     * Removes at most one recently played entry, the first whose getStart equals id. It then shows
     * a toast and calls notifyListenersPrepared, and both of these run even when no entry matched.
     */
    public void removeFromRecentlyPlayed(long id) {

        try {
            for (int i = 0; i < this.recentlyPlayed.size(); i++)
                if (((TimeSpan) this.recentlyPlayed.get(i)).getStart() == id) {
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
    public void setRepeatMode4(int value) {
        (this).artistsListType = value;
    }


    /**
     * Stores enabled in lyricsKeepScreenOn.
     */
    public void setEqualizerEnabled3(boolean enabled) {
        (this).lyricsKeepScreenOn = enabled;
    }


    /**
     * Stores value in maxItems.
     */
    public void setVolumeStep(int value) {
        (this).maxItems = value;
    }


    /**
     * Stores sortOrder in sortComposerSongs, not in artistSortKey.
     */
    public void setArtistSortOrder(String sortOrder) {
        (this).sortComposerSongs = sortOrder;
    }


    /**
     * Returns albumArtSecondText.
     */
    public String getGroupingMode() {
        return this.albumArtSecondText;
    }


    public int getFadeDuration3() {
        return this.fadeDuration;
    }


    /**
     * Divides in float, so 75 gives 0.75 rather than the 0 that integer division would give.
     */
    public float getVolumeLevel() {
        return (float) this.rightVolume / 100f;
    }


    /**
     * Returns a new list holding the songs of the Playlist that findSong returns for name. If that
     * result is null, the NullPointerException is caught and null comes back.
     */
    public ArrayList getPlaylistSongs(String name) {
        try {
            ArrayList songs = new ArrayList();
            Playlist playlist = this.findSong(name);
            // addAll fills a fresh list, so adding to or removing from the returned list leaves
            // the playlist's own list as it was.
            songs.addAll(playlist.getSongs());
            return songs;
        } catch (Exception e) {
        }
        return null;

    }


    public boolean hasMediaPlayer() {
        return this.mediaPlayer != null;
    }


    /**
     * Reports splitArtists.
     */
    public boolean isBuffering() {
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
            (this).removeQueuedTracks(songs);
            (this).removeSongsFromAll(songs);
            removeSongsFromQueue(songs);
            // Listeners are notified once, after all removals, so they see only the final state.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }


    /**
     * Applies a preset to every band of both equalizers and records it as currentPreset. A preset
     * outside 0..presetCount-1, or a missing equalizer, leaves every field and both equalizers
     * unchanged.
     */
    public void applyEqualizerPreset(int preset) {

        try {
            // The empty statement for an out-of-range preset makes that case a no-op before
            // currentPreset is touched.
            if (this.equalizer != null && this.equalizer2 != null)
                if (preset < 0 || preset >= this.presetCount)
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
                        this.equalizer2.setBandLevel(this.equalizer2.getBand(this.bandFrequencies[band]),
                                (short) this.bandLevels[band]);

                    }
                }
        } catch (Exception e) {
        }


    }


    /**
     * Stores source in lyricsScreenPriority.
     */
    public void setSourceType(String source) {
        (this).lyricsScreenPriority = source;
    }


    /**
     * Stores enabled in searchAllFields.
     */
    public void setAutoPlay(boolean enabled) {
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
    public String getBackAction() {
        return this.albumArtSwipeDownAction;
    }


    /**
     * Returns fastForwardDuration, which defaults to 30.
     */
    public int getHistoryLimit() {
        return this.fastForwardDuration;
    }


    /**
     * Returns null for an index outside 0..size-1 instead of letting get throw. There is no try
     * here, so a null genreList still throws NullPointerException to the caller.
     */
    public IntSeries getQueueEntry(int index) {
        if (index < 0 || index >= this.genreList.size())
            return null;
        else
            return (IntSeries) this.genreList.get(index);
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
                if (((Track) this.tracks.get(i)).getYear() == year)

                    songs.add((Track) this.tracks.get(i));

            // Read once for the whole ladder; a null key makes equals throw, and the method then
            // returns null.
            final String sortOrder = this.sortYearSongs;

            // Sort by title first; the chosen order is then applied on top of it
            Collections.sort(songs, new Comparator() {
                public int compareSongs(Track first, Track second) {
                    return first.getTitle().toUpperCase().compareTo(second.getTitle().toUpperCase());
                }

                @Override
                public int compare(Object first, Object second) {
                    return compareSongs((Track) first, (Track) second);
                }
            });

            // Stability of Collections.sort keeps the title order for ties in every branch below;
            // "name" and unknown keys run no branch.
            if (sortOrder.equals("name_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getTitle().toUpperCase().compareTo(first.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getArtistNames().toUpperCase().compareTo(second.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getArtistNames().toUpperCase().compareTo(first.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_artist"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getAlbumArtist().toUpperCase().compareTo(second.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_artist_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getAlbumArtist().toUpperCase().compareTo(first.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("composer"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getArtist().toUpperCase().compareTo(second.getArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("composer_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getArtist().toUpperCase().compareTo(first.getArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getAlbum().toUpperCase().compareTo(second.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("album_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getAlbum().toUpperCase().compareTo(first.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("genre"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getGenre().toUpperCase().compareTo(second.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("genre_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getGenre().toUpperCase().compareTo(first.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("date"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (first.getDateModified() - second.getDateModified());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("date_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (second.getDateModified() - first.getDateModified());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("track_number"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getTrackNumber() - second.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("track_number_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getTrackNumber() - first.getTrackNumber();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("year"))
                Collections.sort(songs, new Comparator() {
                    // Within one year query every year is equal, so "year" and "year_inverse" both
                    // keep the title order.
                    public int compareSongs(Track first, Track second) {
                        return first.getYear() - second.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("year_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getYear() - first.getYear();
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("duration"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (first.getDuration() - second.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("duration_inverse"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return (int) (second.getDuration() - first.getDuration());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("file_name"))
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return first.getFileName().toUpperCase().compareTo(second.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
                    }
                });
            else if (sortOrder.equals("file_name_inverse"))

                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Track first, Track second) {
                        return second.getFileName().toUpperCase().compareTo(first.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object first, Object second) {
                        return compareSongs((Track) first, (Track) second);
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
    public boolean isMuted2() {
        return this.startPlaybackOnAppStart;
    }


    /**
     * ArrayList.removeAll drops every occurrence of every element equal to one in songs. A null
     * favoriteIds or null songs throws, and the exception is swallowed.
     */
    public void removeQueuedTracks(ArrayList songs) {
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
            if (this.equalizer != null && this.equalizer2 != null) {
                // The band must lie in 0..bandCount-1 and the level within bandLevelRange. With a
                // range of -1500..1500, for example, a level of 2000 is not sent to either
                // equalizer.
                if ((band >= 0 && band < this.bandCount) &&
                        level >= (this).bandLevelRange[0] && level <= (this).bandLevelRange[1])

                {
                    // The int level is cast to short; the range check keeps it within the device's
                    // bounds.
                    this.equalizer.setBandLevel(this.equalizer.getBand(this.bandFrequencies[band]), (short) level);
                    this.equalizer2.setBandLevel(this.equalizer2.getBand(this.bandFrequencies[band]), (short) level);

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
    public void setSortKey2(String value) {
        (this).lyricsSecondText = value;
    }


}
