/*
 * Keeps part of the music service's state and settings, answers album track lookups, and redraws
 * the second home-screen widget. findTracks reads the shared tracks list and filters it by album,
 * or by album and artist when splitAlbums is set, then orders the result using sortAlbumTracks.
 * setPlaylist replaces allSongs, runs the visibility filter, and only then tells listeners.
 * updateWidget2 builds the whole widget view from the current track's getters and sends it through
 * AppWidgetManager, wiring its buttons back to this service with PendingIntents.
 */
package renvania.musicplayer;

import android.app.PendingIntent;
import android.app.Service;
import android.appwidget.AppWidgetManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.RemoteViews;

import model.SettingsCallback;
import model.Track;
import power.amp.musicplayer.pi.audioplayer.R;
import app.task.MediaScanTask;
import app.ui.MediaUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

// This file holds one section of a larger class: the album track search,
// the listener and settings accessors, and the home-screen widget refresh.
// Members used here and declared in other sections:
//   public String getAlbumName()
//   public String getArtistName()
//   public long getTrackDuration()
//   public String getTitle()
//   public void filterVisibleSongs()
//   public void notifyListenersPrepared()
//   public Bitmap getAlbumArtBitmap2(Context context)
public class MainService extends Service implements MediaPlayer.OnErrorListener, MediaPlayer.OnSeekCompleteListener, MediaPlayer.OnCompletionListener, AudioManager.OnAudioFocusChangeListener {
    SharedPreferences prefs;
    MediaScanTask mediaScanTask;
    ArrayList folderList, historyList;
    /**
     * tracks is the source that findTracks searches and never changes; allSongs is rebuilt by
     * every setPlaylist call.
     */
    ArrayList<Track> tracks, allSongs;
    /**
     * sortAlbumTracks must hold one of the keys findTracks tests, such as "name_inverse" or
     * "track_number"; any other value leaves album tracks in ascending title order. usesTagLibrary
     * is true only while tagsReader keeps its starting value.
     */
    String downloadAlbumArtSize = "1200", tagsReader = "j_audio_tagger", albumArtSwipeUpAction = "lyrics",
            sortAlbums = "name", sortAlbumTracks = "name", folderSortOrder = "name";
    /**
     * pendingIntentFlags starts at 0 unless set elsewhere, and updateWidget2 passes it unchanged
     * to all four of its PendingIntents.
     */
    int playPitch = 100, pendingIntentFlags, gridColumns = 2, albumSongsListType = 2, fadeDuration = 1500,
            crossFadeDuration = 2000;
    /**
     * With splitAlbums true, findTracks matches tracks by album and by artist names, so two albums
     * sharing a title but not an artist are kept apart.
     */
    boolean enabled = true, splitAlbums = false, isPlaying = false, pauseOnAudioFocusLoss = true, muted = false,
            pausePlaybackOnBluetoothOut = true, showRewindForwardButtons = true;
    String artistLine = "";
    long duration = 0;
    /**
     * Listeners stay in the order they were added. Nothing is removed here and duplicates are not
     * checked.
     */
    private final ArrayList<SettingsCallback> listeners = new ArrayList<>();

    /**
     * Builds a new list and leaves tracks untouched. Matching uses equals, so it is case-sensitive
     * and exact: "Live" will not match "live". Any exception is caught and null is returned
     * instead of a list. This includes a null tracks list or a track whose album is null. Callers
     * must therefore check for null as well as for an empty list.
     */
    public ArrayList<Track> findTracks(final String al, String ar) {
        try {
            ArrayList<Track> tracks2 = new ArrayList<>();
            // The split branch needs both getAlbum and getArtistNames to equal the arguments. The
            // other branch ignores ar completely.
            if (splitAlbums) {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getAlbum().equals(al) && tracks.get(i).getArtistNames().equals(ar)) {
                        tracks2.add(tracks.get(i));
                    }
                }
            } else {
                for (int i = 0; i < tracks.size(); i++) {
                    if (tracks.get(i).getAlbum().equals(al)) {
                        tracks2.add(tracks.get(i));
                    }
                }
            }
            //sort
            String sortValue = sortAlbumTracks;
            // This title sort always runs first. Collections.sort is stable, so the key-specific
            // sort that may follow keeps title order among equal keys. For example, two tracks
            // both numbered 1 with titles "b" and "A" come out as "A", "b" under track_number.
            Collections.sort(tracks2, new Comparator<Track>() {
                @Override
                public int compare(Track t1, Track t2) {
                    // Upper-casing both titles makes "abc" and "ABC" compare equal. Their relative
                    // order then comes from the stable sort, which keeps the order they had in
                    // tracks.
                    return t1.getTitle().toUpperCase().compareTo(t2.getTitle().toUpperCase());
                }
            });

            // Each "_inverse" key swaps t1 and t2 in its comparator, which turns the ascending
            // order into a descending one.
            if (sortValue.equals("name_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getTitle().toUpperCase().compareTo(t1.getTitle().toUpperCase());
                    }
                });
            } else if (sortValue.equals("artist")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        // Artist comparison uses the joined getArtistNames string as a whole, not
                        // a single artist.
                        return t1.getArtistNames().toUpperCase().compareTo(t2.getArtistNames().toUpperCase());
                    }
                });
            } else if (sortValue.equals("artist_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getArtistNames().toUpperCase().compareTo(t1.getArtistNames().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_artist")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t1.getAlbumArtist().toUpperCase().compareTo(t2.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_artist_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getAlbumArtist().toUpperCase().compareTo(t1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (sortValue.equals("composer")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t1.getComposer().toUpperCase().compareTo(t2.getComposer().toUpperCase());
                    }
                });
            } else if (sortValue.equals("composer_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getComposer().toUpperCase().compareTo(t1.getComposer().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t1.getAlbum().toUpperCase().compareTo(t2.getAlbum().toUpperCase());
                    }
                });
            } else if (sortValue.equals("album_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getAlbum().toUpperCase().compareTo(t1.getAlbum().toUpperCase());
                    }
                });
            } else if (sortValue.equals("genre")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t1.getGenre().toUpperCase().compareTo(t2.getGenre().toUpperCase());
                    }
                });
            } else if (sortValue.equals("genre_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getGenre().toUpperCase().compareTo(t1.getGenre().toUpperCase());
                    }
                });
            } else if (sortValue.equals("date")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        // The date and duration keys subtract the two values and cast the
                        // difference to int. A negative result puts t1 first, and zero leaves the
                        // pair in title order.
                        return (int) (t1.getDate() - t2.getDate());
                    }
                });
            } else if (sortValue.equals("date_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return (int) (t2.getDate() - t1.getDate());
                    }
                });
            } else if (sortValue.equals("track_number")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        // Track numbers are compared by plain int subtraction. With 3 and 7 this
                        // gives -4, so track 3 comes before track 7.
                        return t1.getTrackNumber() - t2.getTrackNumber();
                    }
                });
            } else if (sortValue.equals("track_number_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getTrackNumber() - t1.getTrackNumber();
                    }
                });
            } else if (sortValue.equals("year")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t1.getYear() - t2.getYear();
                    }
                });
            } else if (sortValue.equals("year_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getYear() - t1.getYear();
                    }
                });
            } else if (sortValue.equals("duration")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        // Durations are treated the same way as dates. For 180000 and 240000 the
                        // result is -60000, so the shorter track sorts first.
                        return (int) (t1.getDuration() - t2.getDuration());
                    }
                });
            } else if (sortValue.equals("duration_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return (int) (t2.getDuration() - t1.getDuration());
                    }
                });
            } else if (sortValue.equals("file_name")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        // File names are compared case-insensitively like the other text keys. Any
                        // directory part returned by getFileName takes part in the comparison.
                        return t1.getFileName().toUpperCase().compareTo(t2.getFileName().toUpperCase());
                    }
                });
            } else if (sortValue.equals("file_name_inverse")) {
                Collections.sort(tracks2, new Comparator<Track>() {
                    @Override
                    public int compare(Track t1, Track t2) {
                        return t2.getFileName().toUpperCase().compareTo(t1.getFileName().toUpperCase());
                    }
                });
            }
            // The list holds the same Track objects as tracks, so changes made to those objects
            // show up in both lists.
            return tracks2;
        } catch (Exception e) {
            return null;
        }
    }

    public boolean isPausePlaybackOnBluetoothOut() {
        return pausePlaybackOnBluetoothOut;
    }

    public boolean isShowRewindForwardButtons() {
        return showRewindForwardButtons;
    }

    /**
     * The catch only covers a failure inside add itself. A null listener is accepted and stored
     * like any other.
     */
    public void addListener(SettingsCallback listener) {
        try {
            listeners.add(listener);
        } catch (Exception ignore) {
        }
    }

    public void setAlbumSongsListType(int type) {
        // The value is stored with no range check. What each number means is decided by the code
        // that reads albumSongsListType.
        albumSongsListType = type;
    }

    /**
     * The caller's list is copied into a fresh ArrayList, so later adds or removes on the argument
     * do not change allSongs. If list is null, addAll throws and the exception is swallowed.
     * allSongs is then left empty and listeners are not notified.
     */
    public void setPlaylist(ArrayList<Track> list) {
        try {
            allSongs = new ArrayList<>();
            allSongs.addAll(list);
            // Filtering runs before notification so that listeners, when told the playlist is
            // prepared, see the already filtered state.
            filterVisibleSongs();
            notifyListenersPrepared();
        } catch (Exception ignore) {
        }
    }

    public void setMuted(boolean muted) {
        // Only the flag changes here. Applying it to playback volume is left to code that reads
        // muted.
        this.muted = muted;
    }

    public void setSortAlbums(String order) {
        // The order key is stored without checking it against any known set of values.
        sortAlbums = order;
    }

    public boolean usesTagLibrary() {
        return tagsReader.equals("j_audio_tagger");
    }

    /**
     * Runs on every play or pause change and rebuilds the full RemoteViews each time. The update
     * replaces the widget's previous views completely rather than patching them, so every text,
     * image, click and visibility must be set again. Any exception, for example from the album
     * art, is swallowed and the widget keeps its last state.
     */
    public void updateWidget2(boolean playing) {
        try {
            AppWidgetManager manager = AppWidgetManager.getInstance(this);
            RemoteViews updateViews = new RemoteViews(getPackageName(), R.layout.layout_widget_2);
            ComponentName widget = new ComponentName(this, Widget2.class);

            long trackLength = getTrackDuration();
            // Minutes are wrapped to 0–59 and seconds to 0–59. For 245000 ms: 245000 ms is 4
            // minutes and 245 seconds, 245 % 60 is 5, so the text is "04:05".
            String formattedTrackLength = String.format(Locale.getDefault(), "%02d:%02d", TimeUnit.MILLISECONDS.toMinutes(trackLength)
                    % TimeUnit.HOURS.toMinutes(1), TimeUnit.MILLISECONDS.toSeconds(trackLength) % TimeUnit.MINUTES.toSeconds(1));
            updateViews.setTextViewText(R.id.widget_txt_1, getTitle() + "  •  " + getArtistName());
            updateViews.setTextViewText(R.id.widget_txt_2, formattedTrackLength + "  •  " + getAlbumName());
            // The album art is rounded with a radius argument of 25 before being put into the
            // image view.
            updateViews.setImageViewBitmap(R.id.widget_album_art, MediaUtils.makeRoundedBitmap(this, getAlbumArtBitmap2(this), 25.0F));

            // The playing argument, not isPlaying, decides whether the pause icon or the play icon
            // is shown.
            if (playing) {
                updateViews.setImageViewResource(R.id.widget_pause, R.drawable.z_abs_pause_1);
            } else {
                updateViews.setImageViewResource(R.id.widget_pause, R.drawable.z_abs_play_1);
            }

            Intent appIntent = new Intent(this, ActivityMain.class);
            // The flags and the MAIN/LAUNCHER action bring an existing app task forward instead of
            // stacking a new activity. The "intent" extra lets the activity tell that it was
            // opened from the widget.
            appIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT
                    | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
            appIntent.setAction(Intent.ACTION_MAIN);
            appIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            appIntent.putExtra("intent", "start_from_widget");
            PendingIntent appPending = PendingIntent.getActivity(this, 100, appIntent, pendingIntentFlags);

            // All three button intents target this service and differ only in their boolean
            // extras.
            Intent prevIntent = new Intent(this, MainService.class);
            prevIntent.putExtra("widget_prev", true);
            Intent playPauseIntent = new Intent(this, MainService.class);
            playPauseIntent.putExtra("widget_play_pause", true);
            Intent nextIntent = new Intent(this, MainService.class);
            nextIntent.putExtra("widget_next", true);

            // Extras are not part of PendingIntent matching. The distinct request codes 101–103
            // (and 100 for the activity) are what keep these PendingIntents from replacing each
            // other, so each button delivers its own extra.
            PendingIntent prevPending = PendingIntent.getForegroundService(this, 101, prevIntent, pendingIntentFlags);
            PendingIntent playPausePending = PendingIntent.getForegroundService(this, 102, playPauseIntent, pendingIntentFlags);
            PendingIntent nextPending = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);

            updateViews.setOnClickPendingIntent(R.id.widget_root, appPending);
            updateViews.setOnClickPendingIntent(R.id.widget_prev, prevPending);
            updateViews.setOnClickPendingIntent(R.id.widget_pause, playPausePending);
            updateViews.setOnClickPendingIntent(R.id.widget_next, nextPending);

            // The three buttons are always made visible and their progress views hidden. Any state
            // where the progress views were shown is cleared by the next refresh.
            updateViews.setViewVisibility(R.id.widget_prev, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_pause, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_next, View.VISIBLE);
            updateViews.setViewVisibility(R.id.widget_prev_progress, View.GONE);
            updateViews.setViewVisibility(R.id.widget_pause_progress, View.GONE);
            updateViews.setViewVisibility(R.id.widget_next_progress, View.GONE);
            // The update targets every instance of Widget2 through its ComponentName, not a single
            // widget id.
            manager.updateAppWidget(widget, updateViews);
        } catch (Exception ignore) {
        }
    }

    /**
     * The size is kept as a string, with "1200" as the starting value, and is returned without
     * parsing.
     */
    public String getDownloadAlbumArtSize() {
        return downloadAlbumArtSize;
    }

    public int getGridColumns() {
        return gridColumns;
    }
}
