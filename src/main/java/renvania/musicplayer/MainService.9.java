/*
 * Keeps the music library's track list, its most-played and playlist data, a set of user settings,
 * and two equalizers inside an Android service. Callers ask it for filtered views:
 * getSongsByComposer and getSongsByFolder scan tracks, copy the matches into a new list, sort it
 * by title and then re-sort it by the key named in a stored sort string. Most other methods get or
 * set one plain field, and the field each one touches is the field named in its body. applyPreset
 * needs the equalizers, genreList, bandFrequencies, bandLevels and bandCount to be set up before
 * it is called. The remove methods change shared lists, then show a toast and notify listeners.
 */
package renvania.musicplayer;
import android.app.Service;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Equalizer;
import app.model.IntSeries;
import app.model.TimeCounter;
import model.Track;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {

    /**
     * The full library as raw Track objects, read by both getSongsBy methods; each element is cast
     * to Track on every read.
     */
    ArrayList tracks;
    /**
     * Holds TimeCounter entries; removeMostPlayed matches the id it is given against each entry's
     * getTimeMillis value.
     */
    ArrayList mostPlayed;
    /**
     * Only its size is used in the code shown, as the upper bound on the position that applyPreset
     * accepts.
     */
    ArrayList genreList;
    boolean playing = false;
    /**
     * Returned by getPauseDelay; it is not read anywhere else in the code shown.
     */
    int crossfadeDuration = 2000;
    boolean autoPlayEnabled = true;
    /**
     * Set by applyPreset to equalizerPresetIndex plus the chosen position.
     */
    int currentPreset = 0;
    int equalizerPresetIndex = 0;
    /**
     * The number of bands applyPreset walks; bandFrequencies, bandLevels and the preset's values
     * list must each hold at least this many entries. At 0, applyPreset changes no band.
     */
    int bandCount = 0;
    // Equalizer object
    Equalizer equalizer;
    boolean equalizerEnabled;
    boolean crossFade = true;
    Equalizer equalizerAux;
    SharedPreferences prefs;
    /**
     * Holds frequencies, not band indices; each one goes through getBand on each equalizer to find
     * that equalizer's band.
     */
    int[] bandFrequencies;
    /**
     * Overwritten by applyPreset with the preset values and kept as the current levels; each is
     * cast to short when it is applied.
     */
    int[] bandLevels;
    /**
     * Returned by getSelectedIndex.
     */
    int repeatMode = 0;
    /**
     * Returned by isMuted.
     */
    boolean playSearchResults = false;
    boolean scannerMatchTitleAndArtist = false;
    boolean resumePlaybackOnHeadphoneIn = false;
    boolean pausePlaybackOnHeadphoneOut = true;
    /**
     * Returned by getSeekStep, with a default of 10.
     */
    int albumArtSearchLimit = 10;
    boolean loadArtistImagesInLists = true;
    boolean showAddTracksButtonInPlaylists = true;
    boolean showTrackLabelIcons = true;
    boolean showRewindForwardButtons = true;
    boolean artistNameClickable = true;
    String albumArtPosition = "below_album_art";
    String albumArtClickAction = "go_to_album";
    boolean showExtendedBottomBar = true;
    boolean equalizerVisible = true;
    boolean notifiedStart = false, notifiedStop = false;
    /**
     * Written by setSongSortOrder.
     */
    String sortArtists = "name";
    /**
     * Picks the order in getSongsByFolder. The default "name" matches no branch there, so the list
     * stays in ascending title order.
     */
    String sortFolderSongs = "name";
    /**
     * Picks the order in getSongsByComposer, following the same rules as sortFolderSongs.
     */
    String sortComposerSongs = "name";
    /**
     * Written by setFolderSortOrder.
     */
    String sortComposerAlbums = "name";
    /**
     * Written by setRepeatMode3.
     */
    int artistSongsListType = 2;
    int composerSongsListType = 2;
    /**
     * Returned by getGridColumns.
     */
    int artSize = 2;
    Bitmap albumArt = null;

    /**
     * Returns a new list of the tracks whose composer equals the argument exactly, with case
     * counted. Any exception, such as tracks being null or getComposer returning null, makes it
     * return null instead of a list.
     */
    public ArrayList getSongsByComposer(String composer) {
        try {
            ArrayList data2 = new ArrayList();
            for (int i = 0; i < tracks.size(); i++) {
                if (((Track) tracks.get(i)).getComposer().equals(composer)) {
                    data2.add((Track) tracks.get(i));
                }
            }
            String order = sortComposerSongs;
            // Collections.sort is stable, so this title sort acts as the tie-breaker for any key
            // sort after it. For example, two tracks by artist "B" titled "b" and "A" come out as
            // "A" then "b" under "artist". Any unrecognised order keeps this result.
            Collections.sort(data2, new Comparator<Track>() {
                public int compare(Track arg0, Track arg1) {
                    // Both titles are upper-cased first, so case does not change the order:
                    // "apple" comes before "Banana".
                    return arg0.getTitle().toUpperCase().compareTo(arg1.getTitle().toUpperCase());
                }
            });
            // Each "_inverse" branch swaps the two arguments, which gives the descending form of
            // the same key.
            if (order.equals("name_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getTitle().toUpperCase().compareTo(arg0.getTitle().toUpperCase());
                    }
                });
            } else if (order.equals("artist")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getArtistNames().toUpperCase().compareTo(arg1.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("artist_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getArtistNames().toUpperCase().compareTo(arg0.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getAlbumArtist().toUpperCase().compareTo(arg1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getAlbumArtist().toUpperCase().compareTo(arg0.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("composer")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getComposer().toUpperCase().compareTo(arg1.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("composer_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getComposer().toUpperCase().compareTo(arg0.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("album")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getAlbum().toUpperCase().compareTo(arg1.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("album_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getAlbum().toUpperCase().compareTo(arg0.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("genre")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getGenre().toUpperCase().compareTo(arg1.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("genre_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getGenre().toUpperCase().compareTo(arg0.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("date")) {
                // Puts smaller getDateModified values first, using the sign of the difference.
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg0.getDateModified() - arg1.getDateModified());
                    }
                });
            } else if (order.equals("date_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg1.getDateModified() - arg0.getDateModified());
                    }
                });
            } else if (order.equals("track_number")) {
                // The sign of the difference decides the order: track 3 against track 7 gives 3 -
                // 7 = -4, so track 3 comes first.
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg0.getTrackNumber()) - arg1.getTrackNumber();
                    }
                });
            } else if (order.equals("track_number_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg1.getTrackNumber()) - arg0.getTrackNumber();
                    }
                });
            } else if (order.equals("year")) {
                // Ascending by year, by the same subtraction used for track numbers: 1999 against
                // 2004 gives -5.
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg0.getYear()) - arg1.getYear();
                    }
                });
            } else if (order.equals("year_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg1.getYear()) - arg0.getYear();
                    }
                });
            } else if (order.equals("duration")) {
                // Shorter durations come first.
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg0.getDuration() - arg1.getDuration());
                    }
                });
            } else if (order.equals("duration_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg1.getDuration() - arg0.getDuration());
                    }
                });
            } else if (order.equals("file_name")) {
                // Compares file names with case ignored, in the same way as titles.
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getFileName().toUpperCase().compareTo(arg1.getFileName().toUpperCase());
                    }
                });
            } else if (order.equals("file_name_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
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

    public boolean isMuted() {
        return playSearchResults;
    }

    public boolean isScrobbling() {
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
    public void setShowLyrics(boolean showLyrics) {
        this.artistNameClickable = showLyrics;
    }

    /**
     * Stores the value in loadArtistImagesInLists only.
     */
    public void setShowAlbumArt(boolean showAlbumArt) {
        this.loadArtistImagesInLists = showAlbumArt;
    }

    public void applyPreset(int position) {
        try {
            // A position at or past genreList.size() is ignored, and nothing changes.
            if (equalizer != null && equalizerAux != null && position < genreList.size()) {
                // Example: with equalizerPresetIndex at 5 and position 2, currentPreset becomes 7.
                currentPreset = equalizerPresetIndex + position;
                // The values list of the entry must have at least bandCount Integer items; a
                // shorter list throws partway through the loop.
                IntSeries genreData = getQueueEntry(position);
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

    /**
     * Only stores the string; lists that were already returned are not re-sorted.
     */
    public void setSongSortOrder(String order) {
        this.sortArtists = order;
    }

    public String getAlbumArtClickAction() {
        return this.albumArtClickAction;
    }

    public boolean isEqualizerEnabled3() {
        return this.equalizerEnabled;
    }

    public int getGridColumns() {
        return this.artSize;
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
                String folderName = getParentDirectory(((Track) tracks.get(i)).getFilePath());
                if (folderName.equals(folder)) {
                    data2.add((Track) tracks.get(i));
                }
            }
            String order = sortFolderSongs;
            // The same stable title sort runs first, so each key order below falls back to title
            // order on ties.
            Collections.sort(data2, new Comparator<Track>() {
                public int compare(Track arg0, Track arg1) {
                    return arg0.getTitle().toUpperCase().compareTo(arg1.getTitle().toUpperCase());
                }
            });
            // The branches below mirror getSongsByComposer one for one, so changing a key in one
            // method means changing it in the other to keep the two views consistent.
            if (order.equals("name_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getTitle().toUpperCase().compareTo(arg0.getTitle().toUpperCase());
                    }
                });
            } else if (order.equals("artist")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getArtistNames().toUpperCase().compareTo(arg1.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("artist_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getArtistNames().toUpperCase().compareTo(arg0.getArtistNames().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getAlbumArtist().toUpperCase().compareTo(arg1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("album_artist_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getAlbumArtist().toUpperCase().compareTo(arg0.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (order.equals("composer")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getComposer().toUpperCase().compareTo(arg1.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("composer_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getComposer().toUpperCase().compareTo(arg0.getComposer().toUpperCase());
                    }
                });
            } else if (order.equals("album")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getAlbum().toUpperCase().compareTo(arg1.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("album_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getAlbum().toUpperCase().compareTo(arg0.getAlbum().toUpperCase());
                    }
                });
            } else if (order.equals("genre")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getGenre().toUpperCase().compareTo(arg1.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("genre_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg1.getGenre().toUpperCase().compareTo(arg0.getGenre().toUpperCase());
                    }
                });
            } else if (order.equals("date")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg0.getDateModified() - arg1.getDateModified());
                    }
                });
            } else if (order.equals("date_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg1.getDateModified() - arg0.getDateModified());
                    }
                });
            } else if (order.equals("track_number")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg0.getTrackNumber()) - arg1.getTrackNumber();
                    }
                });
            } else if (order.equals("track_number_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg1.getTrackNumber()) - arg0.getTrackNumber();
                    }
                });
            } else if (order.equals("year")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg0.getYear()) - arg1.getYear();
                    }
                });
            } else if (order.equals("year_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) Integer.valueOf(arg1.getYear()) - arg0.getYear();
                    }
                });
            } else if (order.equals("duration")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg0.getDuration() - arg1.getDuration());
                    }
                });
            } else if (order.equals("duration_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return (int) (arg1.getDuration() - arg0.getDuration());
                    }
                });
            } else if (order.equals("file_name")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
                        return arg0.getFileName().toUpperCase().compareTo(arg1.getFileName().toUpperCase());
                    }
                });
            } else if (order.equals("file_name_inverse")) {
                Collections.sort(data2, new Comparator<Track>() {
                    public int compare(Track arg0, Track arg1) {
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
    public boolean isShuffleEnabled3() {
        return this.playing;
    }

    /**
     * Returns showExtendedBottomBar.
     */
    public boolean isRememberPosition() {
        return this.showExtendedBottomBar;
    }

    /**
     * Finds the playlist by name and removes the track with the given id from it. If the lookup
     * returns null, the exception is swallowed and no toast is shown.
     */
    public void removeFromPlaylist(String playlistName, long playlistID) {
        try {
            findSong(playlistName).removeTrack(playlistID);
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
    public void setRepeatMode3(int repeatMode) {
        this.artistSongsListType = repeatMode;
    }

    /**
     * Stores the value in scannerMatchTitleAndArtist.
     */
    public void setIgnoreHeadset(boolean ignoreHeadset) {
        this.scannerMatchTitleAndArtist = ignoreHeadset;
    }

    /**
     * Stores the value in sortComposerAlbums; sortFolderSongs, which getSongsByFolder reads, is
     * not touched.
     */
    public void setFolderSortOrder(String order) {
        this.sortComposerAlbums = order;
    }

    /**
     * Returns albumArtSearchLimit, which defaults to 10.
     */
    public int getSeekStep() {
        return this.albumArtSearchLimit;
    }

    /**
     * Returns crossfadeDuration, which defaults to 2000.
     */
    public int getPauseDelay() {
        return this.crossfadeDuration;
    }

    /**
     * Returns repeatMode, which defaults to 0.
     */
    public int getSelectedIndex() {
        return this.repeatMode;
    }
}
