/*
 * Runs the music player's background service: it loads the media library off the main thread,
 * keeps the play queue and its shuffled twin, holds playback, fade and UI preferences, and drives
 * the audio effects. reloadLibrary hands a LibraryLoader the current filters, then posts a
 * QueueCopyTask back to the calling thread, which replaces the service's lists, applies any action
 * requested during the load and refreshes listeners and the notification. The queue methods edit
 * queueIds and folderList together, inserting just after the positions from getQueueIndex and
 * getShuffleQueueIndex. initAudioEffects builds each equalizer, bass boost and virtualizer twice,
 * once per audio session id, so both sessions sound the same.
 */
package renvania.musicplayer;

import android.app.Service;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.BassBoost;
import android.media.audiofx.Equalizer;
import android.media.audiofx.Virtualizer;
import android.net.Uri;
import android.os.CountDownTimer;
import android.os.Handler;
import android.widget.Toast;
import app.model.TimeCounter;
import app.model.Song;
import app.task.SizedTask;
import app.task.QueueCopyTask;
import app.task.LibraryLoader;
import power.amp.musicplayer.pi.audioplayer.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Timer;

public class MainService extends Service implements AudioManager.OnAudioFocusChangeListener, MediaPlayer.OnCompletionListener, MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener {

    /**
     * Task object kept by the service; nothing shown here reads or writes it.
     */
    SizedTask sizedTask;
    /**
     * Center frequency of each of the five bands, as reported by the equalizer in
     * initAudioEffects.
     */
    int[] bandCenterFreqs;
    short[] bandLevelRange;
    /**
     * Saved custom band levels, read from the "band_0".."band_4" preferences.
     */
    int[] bandLevels;
    /**
     * Built-in preset level tables, one row of five values per entry of presetNames, in the same
     * order.
     */
    int[][] eqPresets;
    /**
     * Target band frequencies in milliHertz, the unit Equalizer.getBand expects.
     */
    int[] bandFrequencies;
    BassBoost bassBoost;
    BassBoost secondBassBoost;
    Virtualizer virtualizer;
    Virtualizer secondVirtualizer;
    /**
     * Replaced on every library load with the QueueCopyTask's folders list.
     */
    ArrayList favoriteIds;
    long lastPosition;
    SharedPreferences prefs;
    SharedPreferences.Editor preferencesEditor;
    MediaPlayer playerA;
    MediaPlayer playerB;
    /**
     * Library songs as Song objects; getSortedSongs sorts a copy and never reorders this list.
     */
    ArrayList tracks;
    ArrayList albumList;
    ArrayList albums;
    ArrayList allSongs;
    ArrayList genres;
    /**
     * Song ids in queue order, stored as Long because getQueueSongs2 casts each element to Long.
     */
    ArrayList queueIds;
    /**
     * Second queue of song ids, indexed by getShuffleQueueIndex; the queue methods keep it in step
     * with queueIds.
     */
    ArrayList folderList;
    ArrayList recentlyPlayed;
    /**
     * Play counts as TimeCounter entries, one per song id, updated by schedulePlay.
     */
    ArrayList mostPlayed;
    String queueType;
    String queueTitle;
    ArrayList genreList;
    Equalizer equalizer;
    Equalizer equalizerAux;
    CountDownTimer sleepTimer;
    boolean equalizerEnabled;
    Timer progressTimer;
    String[] presetNames;
    /**
     * These flags are plain fields with no locking; reloadLibrary reads and writes them on the
     * thread its Handler is bound to.
     */
    boolean playerPrepared = false;
    int currentIndex = 0;
    int historyIndex = 0;
    boolean playbackStarted = false;
    boolean isQueueModified = false;
    long lastSeekEventTime = 0L;
    /**
     * Volume on a 0 to 100 scale; getVolume2 turns it into the 0.0 to 1.0 float a MediaPlayer
     * uses.
     */
    int leftVolume = 100;
    boolean fading = false;
    /**
     * Fade length playNext2 uses when nothing is playing and fading is enabled.
     */
    int crossfadeDuration = 2000;
    int fadeDuration = 1500;
    /**
     * Fade length playNext2 uses when a song is already playing.
     */
    int crossFadeDuration = 2000;
    boolean fadeEnabled = true;
    boolean fadeOnSkip = true;
    boolean crossFade = true;
    boolean crossFadeOnShuffleOnly = false;
    boolean legacyMode = true;
    /**
     * -1 means no current song; the library load restores it from "cur_song_id".
     */
    long currentSongId = -1L;
    /**
     * Uri waiting to be opened once the library has loaded; cleared after loadTrackFromUri
     * succeeds.
     */
    Uri artUri = null;
    /**
     * Code of an action requested while the library was loading, with 0 meaning none; the load
     * callback runs it and resets it to 0.
     */
    int equalizerPreset = 0;
    /**
     * Values 1 and 4 make playNext2 stay on the current song id; 4 also stops it from playing
     * again.
     */
    int repeatMode = 0;
    boolean libraryFilter = false;
    int shortFilesDuration = 15;
    /**
     * Guard that lets only one library load run at a time; cleared when the posted callback
     * finishes or when starting the load fails.
     */
    boolean isLoading = false;
    boolean isUpdating = false;
    boolean isFirstSong = false;
    boolean scanFiles = false;
    boolean removeDuplicateEntries = true;
    boolean removeEmptyEntries = true;
    boolean albumsColumnView = false;
    boolean sortDateAddedByYear = false;
    boolean pauseOnAudioFocusLoss = true;
    boolean repeatEnabled = true;
    boolean resumeOnAudioFocusGain = true;
    boolean pauseWhenVolumeMuted = false;
    boolean muted = false;
    boolean startPlaybackOnAppStart = false;
    boolean startPlaybackOnHeadphoneIn = false;
    boolean resumePlaybackOnHeadphoneIn = false;
    boolean pausePlaybackOnHeadphoneOut = true;
    boolean startPlaybackOnBluetoothIn = false;
    boolean resumePlaybackOnBluetoothIn = false;
    boolean pausePlaybackOnBluetoothOut = true;
    boolean startPlaybackOnBluetoothInBg = false;
    boolean pausePlaybackOnAudioNoisy = false;
    String lyricsScreenPriority = "online";
    int albumArtSearchLimit = 10;
    boolean downloadAlbumArtWifiOnly = false;
    boolean readTagsFromFilePaths = false;
    boolean downloadArtistImagesOnStart = false;
    boolean loadArtistImagesInLists = true;
    boolean showAudioInfo = true;
    boolean runningSongLabels = true;
    String albumArtPosition = "below_album_art";
    boolean showBottomBarPreviousNextButtons = true;
    boolean showAlbumArt = true;
    /**
     * Count of built-in presets, set to 9 in initAudioEffects; a currentPreset at or above it
     * means the saved custom band levels are used.
     */
    int equalizerPresetIndex = 0;
    int currentPreset = 0;
    int bandCount = 0;
    short bassBoostLevel = 0;
    short virtualizerLevel = 0;
    /**
     * These two flags make the storage scan and the artist image download happen at most once per
     * service instance, however often the library reloads.
     */
    boolean notifiedStart = false;
    boolean notifiedStop = false;

    String currentTitle = "";
    String currentAlbumArtPath = "";
    String artistPath = "";
    String albumPath = "";
    String filterText = "";
    String genrePath = "";
    String lastComposer = "";
    String lastYear = "";

    String sortSongs = "name";
    String sortYearSongs = "name";
    String sortYearAlbums = "name";
    int composerSongsListType = 2;
    int albumArtistAlbumsListType = 5;
    int artistAlbumsListType = 5;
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

            new LibraryLoader(getApplicationContext(), artistPath, libraryFilter,
                    shortFilesDuration, currentTitle, currentAlbumArtPath, albumPath, filterText,
                    genrePath, lastComposer, lastYear, removeDuplicateEntries, removeEmptyEntries) {
                @Override
                public void run() {
                    // These loader steps run in sequence on the loader's own thread, so any step
                    // may rely on the results of the steps before it.
                    loadExcludedFolders();
                    loadSongs();
                    loadFolders();
                    loadRecentIds();
                    loadHiddenAndFavorites();
                    loadPlaylists();
                    loadAlbums();
                    loadArtists();
                    saveLibraryEntries();

                    // The task receives the loader's results at construction; run() executes later
                    // on the Handler's thread, after the loader finishes.
                    handler.post(new QueueCopyTask(visibleSongs, filteredSongs, excludedFolders, tracks,
                            filteredAlbums, folders, recents, hidden, favorites, queues) {
                        @Override
                        public void run() {
                            // Each list is swapped for a fresh ArrayList instead of being cleared,
                            // so any caller still holding the old list keeps its old contents.
                            MainService.this.albumList = new ArrayList<>();
                            MainService.this.albumList.addAll(albums);
                            MainService.this.tracks = new ArrayList<>();
                            MainService.this.tracks.addAll(songs);
                            MainService.this.allSongs = new ArrayList<>();
                            MainService.this.allSongs.addAll(artists);
                            MainService.this.genres = new ArrayList<>();
                            MainService.this.genres.addAll(genres);
                            MainService.this.favoriteIds = new ArrayList<>();
                            MainService.this.favoriteIds.addAll(folders);
                            MainService.this.queueIds = new ArrayList<>();
                            MainService.this.queueIds.addAll(playlists);
                            MainService.this.folderList = new ArrayList<>();
                            MainService.this.folderList.addAll(queues);

                            MainService.this.recentlyPlayed = new ArrayList<>();
                            MainService.this.recentlyPlayed.addAll(favorites);
                            MainService.this.mostPlayed = new ArrayList<>();
                            MainService.this.mostPlayed.addAll(recents);
                            MainService.this.genreList = new ArrayList<>();
                            MainService.this.genreList.addAll(hidden);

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
                                // Codes 1 and 5 resume when isShuffleEnabled3 is false; 5 calls
                                // stopSleepTimer otherwise, and 2 always does. Code 3 goes back
                                // and code 4 plays the next song. The code is reset even if no
                                // branch matches, so each request runs once.
                                if (equalizerPreset != 0) {
                                    if (equalizerPreset == 1) {
                                        if (!isShuffleEnabled3()) {
                                            resumePlayback();
                                        }
                                    } else if (equalizerPreset == 2) {
                                        stopSleepTimer();
                                    } else if (equalizerPreset == 3) {
                                        skipBackOrPrevious();
                                    } else if (equalizerPreset == 4) {
                                        playNext();

                                    } else if (equalizerPreset == 5) {
                                        if (!isShuffleEnabled3()) {
                                            resumePlayback();
                                        } else {
                                            stopSleepTimer();
                                        }
                                    }
                                    equalizerPreset = 0;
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
                            showNotification(isShuffleEnabled3());
                            if (scanFiles && !notifiedStart) {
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
            fadeEnabled = true;
            crossFade = true;
            fadeOnSkip = true;
            crossFadeOnShuffleOnly = false;
            crossfadeDuration = 2000;
            crossFadeDuration = 2000;
            fadeDuration = 1500;

        } catch (Exception ignored) {
        }
    }

    /**
     * Stores the value in composerAlbumsListType.
     */
    public void setVisualizerBarCount(int value) {
        composerAlbumsListType = value;
    }

    /**
     * Stores the value in repeatEnabled.
     */
    public void setAutoPlayEnabled(boolean value) {
        repeatEnabled = value;
    }

    /**
     * Stores the value in showAudioInfo.
     */
    public void setLyricsEnabled2(boolean value) {
        showAudioInfo = value;
    }

    /**
     * Stores the value in sortYearAlbums.
     */
    public void setFolderSortOrder2(String value) {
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
                // The long is boxed to Long for contains and add, which matches how getQueueSongs2
                // reads the list back.
                queueIds.add(getQueueIndex() + 1, i);
            }
            if (!folderList.contains(i)) {
                folderList.add(getShuffleQueueIndex() + 1, i);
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
                        return (int) (((Song) arg0).getDateModified() - ((Song) arg1)
                                .getDateModified());
                    }
                });
            } else if (sortSongs.equals("date_inverse")) {
                Collections.sort(list2, new Comparator() {
                    @Override
                    public int compare(Object arg0, Object arg1) {
                        return (int) (((Song) arg1).getDateModified() - ((Song) arg0)
                                .getDateModified());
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
    public float getVolume2() {
        final int n = 100;
        return leftVolume / (float) n;
    }

    /**
     * Turns queueIds into Song objects in queue order. Ids that findSongById cannot resolve are
     * dropped, so the result can be shorter than the queue. Any exception, such as a null queue,
     * returns null.
     */
    public ArrayList getQueueSongs2() {
        try {
            final ArrayList<Song> list = new ArrayList<Song>();
            for (int i = 0; i < queueIds.size(); ++i) {
                final Song songById = findSongById((Long) queueIds.get(i));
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
                // when not playing with fadeEnabled, crossfadeDuration also gives 2000 ms; with
                // fading disabled the switch takes 100 ms.
                int fadeMs = isPlayingNow() ? crossFadeDuration : (fadeEnabled) ? crossfadeDuration : 100;
                playAt(nextId, fadeMs, 0L, true);
            }

            // Runs on every path, including the two that only show a toast.
            reloadLibrary2();
        } catch (Exception ignored) {
        }
    }

    /**
     * Returns scanFiles, the same flag that starts the storage scan after the first library load.
     */
    public boolean getAutoResume() {
        return scanFiles;
    }

    /**
     * Adds one play to the song's TimeCounter in mostPlayed, creating the entry with a count of 1
     * on its first play. The second argument plays no part.
     */
    public void schedulePlay(long i, int i1) {
        try {
            if (findMostPlayed(i) != null) {
                findMostPlayed(i).increment();
            } else {
                mostPlayed.add(new TimeCounter(i, 1));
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
            repeatEnabled = true;
            resumeOnAudioFocusGain = true;
            pauseWhenVolumeMuted = false;
            muted = false;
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
    public void setRepeatMode6(int i) {
        composerSongsListType = i;
    }

    /**
     * Stores the value in pausePlaybackOnAudioNoisy.
     */
    public void setRepeatEnabled(boolean i) {
        pausePlaybackOnAudioNoisy = i;
    }

    /**
     * Stores the value in showBottomBarPreviousNextButtons.
     */
    public void setShuffleEnabled(boolean value) {
        showBottomBarPreviousNextButtons = value;
    }

    /**
     * Stores the value in sortYearSongs.
     */
    public void setPlaylistSortOrder4(String value) {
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

            int n3 = getShuffleQueueIndex();
            for (int j = 0; j < array.length; j++) {
                if (!queueIds.contains(array[j])) {
                    // Pre-increment places each id one slot further on: with a queue index of 2,
                    // ids x and y land at 3 and 4. Ids that are skipped leave no gap.
                    queueIds.add(++n, array[j]);
                }
                if (!folderList.contains(array[j])) {
                    folderList.add(++n3, array[j]);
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
    public String getLyricsSource2() {
        return lyricsScreenPriority;
    }

    /**
     * Returns albumArtPosition, which defaults to "below_album_art".
     */
    public String getNowPlayingLayout() {
        return albumArtPosition;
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
            equalizerPresetIndex = 9;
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
            if (currentPreset < 0 || currentPreset >= equalizerPresetIndex) {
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
    public boolean isVisualizerEnabled() {
        return runningSongLabels;
    }
}
