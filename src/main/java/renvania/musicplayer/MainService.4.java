/*
 * Holds a music service's library and queue state and turns it into album lists, sorted queues and
 * widget views. getAlbums groups the songs in tracks into Album objects, keeps the groups that
 * match a source label, and orders them by the key in sortComposerAlbums. sortTracks reorders the
 * songs from getQueueSongs by a caller-given key, republishes their ids in favoriteIds, and only
 * then notifies listeners. loadAlbumId copies one MediaStore column onto a single in-memory song.
 * updateWidget rebuilds the home-screen widget so that its buttons send intents back to this
 * service. Every worker method swallows its own exceptions.
 */
package renvania.musicplayer;
import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.media.AudioFocusRequest;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.audiofx.Virtualizer;
import android.provider.MediaStore;
import android.widget.RemoteViews;

import app.model.Album;
import app.model.Song;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * The class is its own listener for MediaPlayer errors, seek completion and track completion, and
 * for audio focus changes, so one instance owns both the player callbacks and the state below.
 */
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    /**
     * Passed unchanged to every PendingIntent that updateWidget creates; with the default of 0, no
     * extra flags are applied.
     */
    int pendingIntentFlags;
    boolean pauseOnAudioFocusLoss = true;
    SharedPreferences prefs;
    int repeatMode = 0;
    /**
     * Raw list of library songs. getAlbums casts each element to Song, so any other element type
     * makes it return null.
     */
    ArrayList tracks;
    /**
     * Rebuilt from scratch on every getAlbums call, before filtering, so it holds every group and
     * not only the ones matching the label.
     */
    ArrayList albums;
    boolean initialized = true;
    boolean showQueueTitleWithSongLabels = true;
    boolean repeatEnabled = true;
    boolean resumeOnAudioFocusGain = true;
    boolean pausePlaybackOnAudioNoisy = false;
    /**
     * Replaced by sortTracks with the ids of the queue songs, boxed as Long, in their newly sorted
     * order.
     */
    ArrayList favoriteIds;
    int rightVolume = 100;
    boolean loadArtistImagesInLists = true;
    String queueType;
    String artistLine = "";
    boolean fadeEnabled = true;
    /**
     * Sort key read by getAlbums. The default "name" matches none of its branches, so albums keep
     * the case-insensitive name order that is always applied first.
     */
    String sortComposerAlbums = "name";
    String encoderSortKey = "name";
    int albumArtistSongsListType = 2;
    int artworkOffset = 2;

    AudioFocusRequest audioFocusRequest;

    Virtualizer secondVirtualizer;

    /**
     * Finds a group for each song by calling findAlbumGroup with the song's album and artist
     * names, and creates a group when none is returned. It then keeps only the groups for which
     * hasTrackSource(sLabel) is true and returns them sorted. An empty tracks list gives an empty
     * result. A null tracks list, a null sort key or a null name reached by a comparator makes the
     * method return null instead.
     */
    public ArrayList getAlbums(String sLabel) {
        try {
            this.albums = new ArrayList();
            for (int i = 0; i < this.tracks.size(); i++) {
                // findAlbumGroup is called once to test for a group and again to add to it, with
                // the same arguments both times.
                if (findAlbumGroup(((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames()) != null) {
                    findAlbumGroup(((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames()).addTrack((Song) this.tracks.get(i));
                } else {
                    // A new group takes the song's date-added value as its first constructor
                    // argument, along with the album and artist names. It is seeded with that song
                    // and then appended to albums.
                    Album objAlbum = new Album(((Song) this.tracks.get(i)).getDateAdded(), ((Song) this.tracks.get(i)).getAlbum(), ((Song) this.tracks.get(i)).getArtistNames());
                    objAlbum.addTrack((Song) this.tracks.get(i));
                    this.albums.add(objAlbum);
                }
            }
            // Only groups that pass hasTrackSource are copied into a separate list, so reordering
            // the result never reorders albums, although the Album objects are shared.
            ArrayList filtered = new ArrayList();
            for (int i2 = 0; i2 < this.albums.size(); i2++) {
                if (((Album) this.albums.get(i2)).hasTrackSource(sLabel)) {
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
                // The "album_artist" keys compare getFirstTrackKey, and the "composer" keys below
                // compare getFirstTrackSource.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstTrackKey().toUpperCase().compareTo(o2.getFirstTrackKey().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("album_artist_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstTrackKey().toUpperCase().compareTo(o1.getFirstTrackKey().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("composer")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstTrackSource().toUpperCase().compareTo(o2.getFirstTrackSource().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("composer_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstTrackSource().toUpperCase().compareTo(o1.getFirstTrackSource().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("genre")) {
                // The "genre" keys compare getFirstTrackTitle.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getFirstTrackTitle().toUpperCase().compareTo(o2.getFirstTrackTitle().toUpperCase());
                    }
                });
            } else if (this.sortComposerAlbums.equals("genre_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getFirstTrackTitle().toUpperCase().compareTo(o1.getFirstTrackTitle().toUpperCase());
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
                // Likewise, "year" compares getMinTrackNumber ascending and "year_inverse"
                // compares getMaxTrackNumber descending. Take P with minimum 2 and maximum 9 and Q
                // with minimum 1 and maximum 4: Q leads ascending, and P leads inverse.
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o1.getMinTrackNumber() - o2.getMinTrackNumber();
                    }
                });
            } else if (this.sortComposerAlbums.equals("year_inverse")) {
                Collections.sort(filtered, new Comparator<Album>() {
                    public int compare(Album o1, Album o2) {
                        return o2.getMaxTrackNumber() - o1.getMaxTrackNumber();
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
    public boolean isNotificationsEnabled() {
        return this.pauseOnAudioFocusLoss;
    }

    /**
     * Reports showQueueTitleWithSongLabels, which starts true.
     */
    public boolean isRandomOrder() {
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
                // The "composer" keys compare getArtist, while the "artist" keys above compare
                // getArtistNames.
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o1.getArtist().toUpperCase().compareTo(o2.getArtist().toUpperCase());
                    }
                });
            } else if (sType.equals("composer_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return o2.getArtist().toUpperCase().compareTo(o1.getArtist().toUpperCase());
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
                // The date keys subtract the getDateModified values and narrow the long difference
                // to int. Track number, year and duration are also compared by subtraction.
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o1.getDateModified() - o2.getDateModified());
                    }
                });
            } else if (sType.equals("date_inverse")) {
                Collections.sort(sortedTracks, new Comparator<Song>() {
                    public int compare(Song o1, Song o2) {
                        return (int) (o2.getDateModified() - o1.getDateModified());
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
    public void setSortMode(int sortMode) {
        this.albumArtistSongsListType = sortMode;
    }

    /**
     * Stores the mode in artworkOffset, which also starts at 2.
     */
    public void setShuffleMode(int shuffleMode) {
        this.artworkOffset = shuffleMode;
    }

    /**
     * Sets resumeOnAudioFocusGain, which starts true.
     */
    public void setEqualizerEnabled2(boolean resumeOnAudioFocusGain) {
        this.resumeOnAudioFocusGain = resumeOnAudioFocusGain;
    }

    /**
     * Sets encoderSortKey, which starts as "name".
     */
    public void setTrackSortOrder(String encoderSortKey) {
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
            findSongById(id).setDateAdded(album_id);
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
    public String getPlaylistName() {
        return this.queueType;
    }

}
