/*
 * A long-running Android Service that holds the player's library state and user settings in plain
 * fields and exposes them through small setters and getters. sortSongs takes the tracks in queue
 * order, sorts them by one of several keys, each with an inverse variant, rebuilds folderList as
 * the matching list of track ids and then notifies listeners. updateWidget pushes the current
 * title, artist, rounded album art and play or pause icon to the home-screen widget, and wires its
 * buttons back to this service through intent extras. getRecentSongs filters tracks by
 * modification time against a window of days. All three catch every exception themselves, so
 * callers never see a failure.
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

import model.Track;
import power.amp.musicplayer.pi.audioplayer.R;
import app.task.MediaScanTask;
import app.ui.MediaUtils;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;

/**
 * Implements the MediaPlayer and audio focus callback interfaces so the service instance itself
 * can be registered as the listener for errors, seek completion, playback completion and focus
 * changes.
 */
public class MainService extends Service implements
        MediaPlayer.OnErrorListener,
        MediaPlayer.OnSeekCompleteListener,
        MediaPlayer.OnCompletionListener,
        AudioManager.OnAudioFocusChangeListener
{
    /**
     * Key for the tag reader. It starts as the same string isJAudioTagger tests for, so that
     * method returns true until setTagSource stores another key.
     */
    String albumArtsReader = "j_audio_tagger";
    boolean optionEnabled = true;
    SharedPreferences prefs;
    /**
     * Raw list of Track objects. getRecentSongs casts every element to Track, so any other element
     * type raises an exception there, and that call then returns null.
     */
    ArrayList tracks;
    /**
     * Holds track ids rather than Track objects. sortSongs replaces it wholesale in the current
     * sort order.
     */
    ArrayList folderList;
    String defaultTab;
    /**
     * Written by setSortKey. sortSongs does not read this field; it sorts by the key passed in.
     */
    String sortAlbumTracks = "name";
    /**
     * A window measured in days. getRecentSongs multiplies it by 86400 to get seconds.
     */
    int recentSongsTimeSpan = 30;
    boolean artistDownloadInProgress = false;
    boolean pauseOnAudioFocusLoss = true;
    boolean pauseWhenVolumeMuted = false;
    boolean resumePlaybackOnHeadphoneIn = false;
    boolean highlightPlayingTrackInLists = true;
    boolean showSleepTimerStatusOverAlbumArt = true;
    String songsFolder = "";
    MediaScanTask mediaScanTask;
    /**
     * Flag set shared by all four PendingIntents that updateWidget builds.
     */
    int pendingIntentFlags;
    int crossfadeDuration = 2000;

    //--------------------------------------------------------------------------

    public void sortSongs(final String key)
    {
        try {
            // Sorting acts on this list in place, and the rebuilt id list below is read from it,
            // so ids come out in whatever order the chosen key produced.
            final ArrayList list = getQueueOrderSongs();
            // Keys come in pairs such as name and name_inverse. The inverse comparator swaps its
            // two arguments rather than negating the result. A key matching no branch leaves the
            // list in queue order, but folderList is still rebuilt and listeners are still
            // notified.
            if (key.equals("name")) {
                // Collections.sort is a stable merge sort, so tracks whose keys compare equal keep
                // their relative queue order.
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        // The raw Comparator gets Objects. Each anonymous class casts them to
                        // Track and delegates to its own compareTracks, which holds the actual key
                        // comparison.
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Text keys are upper-cased before comparing, which makes the order
                        // case-insensitive. With the titles apple and Banana, APPLE sorts before
                        // BANANA, whereas a plain compareTo would put Banana first because B (66)
                        // is less than a (97). A null title throws, and the catch then leaves
                        // folderList as it was before the call.
                        return track1.getTitle().toUpperCase().compareTo(track2.getTitle().toUpperCase());
                    }
                });
            } else if (key.equals("name_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Same comparison as name with track2 and track1 swapped, so titles run
                        // from Z to A.
                        return track2.getTitle().toUpperCase().compareTo(track1.getTitle().toUpperCase());
                    }
                });
            } else if (key.equals("artist")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getArtistNames().toUpperCase().compareTo(track2.getArtistNames().toUpperCase());
                    }
                });
            } else if (key.equals("artist_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getArtistNames().toUpperCase().compareTo(track1.getArtistNames().toUpperCase());
                    }
                });
            } else if (key.equals("album_artist")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getAlbumArtist().toUpperCase().compareTo(track2.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (key.equals("album_artist_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getAlbumArtist().toUpperCase().compareTo(track1.getAlbumArtist().toUpperCase());
                    }
                });
            } else if (key.equals("composer")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getComposer().toUpperCase().compareTo(track2.getComposer().toUpperCase());
                    }
                });
            } else if (key.equals("composer_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {

                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {

                        return track2.getComposer().toUpperCase().compareTo(track1.getComposer().toUpperCase());
                    }
                });
            } else if (key.equals("album")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getAlbum().toUpperCase().compareTo(track2.getAlbum().toUpperCase());
                    }
                });
            } else if (key.equals("album_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getAlbum().toUpperCase().compareTo(track1.getAlbum().toUpperCase());
                    }
                });
            } else if (key.equals("genre")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getGenre().toUpperCase().compareTo(track2.getGenre().toUpperCase());
                    }
                });
            } else if (key.equals("genre_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getGenre().toUpperCase().compareTo(track1.getGenre().toUpperCase());
                    }
                });
            } else if (key.equals("date")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Orders by the raw getDateModified value, oldest first. The difference is
                        // narrowed to int to serve as the comparison result.
                        return (int) (track1.getDateModified() - track2.getDateModified());
                    }
                });
            } else if (key.equals("date_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return (int) (track2.getDateModified() - track1.getDateModified());
                    }
                });
            } else if (key.equals("track_number")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Numeric keys compare by subtraction: tracks 3 and 7 give -4, so track 3
                        // sorts first.
                        return track1.getTrackNumber() - track2.getTrackNumber();
                    }
                });
            } else if (key.equals("track_number_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getTrackNumber() - track1.getTrackNumber();
                    }
                });
            } else if (key.equals("year")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Year uses the same subtraction pattern, giving earliest year first.
                        // year_inverse below simply swaps the operands.
                        return track1.getYear() - track2.getYear();
                    }
                });
            } else if (key.equals("year_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getYear() - track1.getYear();
                    }
                });
            } else if (key.equals("duration")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        // Duration difference is narrowed to int like the date key, giving
                        // shortest first.
                        return (int) (track1.getDuration() - track2.getDuration());
                    }
                });
            } else if (key.equals("duration_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return (int) (track2.getDuration() - track1.getDuration());
                    }
                });
            } else if (key.equals("file_name")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track1.getFileName().toUpperCase().compareTo(track2.getFileName().toUpperCase());
                    }
                });
            } else if (key.equals("file_name_inverse")) {
                Collections.sort(list, new Comparator() {
                    public int compare(Object obj1, Object obj2) {
                        return compareTracks((Track) obj1, (Track) obj2);
                    }

                    public int compareTracks(Track track1, Track track2) {
                        return track2.getFileName().toUpperCase().compareTo(track1.getFileName().toUpperCase());
                    }
                });
            }
            // rebuild the id list in the new sort order
            folderList = new ArrayList();
            // Walks the sorted list by index, so folderList has exactly one id per track, in the
            // same positions.
            for (int i = 0; i < list.size(); i++) {
                Track track = (Track) list.get(i);
                folderList.add(track.getId());
            }
            // Called only after folderList has been fully replaced, so listeners never see a
            // half-built id list.
            notifyListenersPrepared();
        } catch (Exception e) {
        }
    }

    //---------------------------------------------------------------------

    public void setTagSource(String key) {
        // Any key other than the one isJAudioTagger tests for makes that method return false.
        albumArtsReader = key;
    }

    public void setHighlightPlayingTrackInLists(boolean state) {
        highlightPlayingTrackInLists = state;
    }

    public void setResumePlaybackOnHeadphoneIn(boolean state) {
        resumePlaybackOnHeadphoneIn = state;
    }

    /**
     * Only stores the key; nothing is re-sorted until sortSongs is called.
     */
    public void setSortKey(String key) {
        sortAlbumTracks = key;
    }

    public boolean isJAudioTagger() {
        // Exact, case-sensitive match against the same default the field starts with.
        return albumArtsReader.equals("j_audio_tagger");
    }

    public void updateWidget(boolean playingState) {
        try {
            // A new RemoteViews is built from scratch on every call, so every text, image, click
            // target and visibility must be set below; anything skipped would not survive the
            // update.
            AppWidgetManager appWidgetManager = AppWidgetManager.getInstance(this);
            RemoteViews views = new RemoteViews(getPackageName(), R.layout.layout_widget_1);
            ComponentName componentName = new ComponentName(this, Widget1.class);
            views.setTextViewText(R.id.widget_txt_1, getTitle());
            views.setTextViewText(R.id.widget_txt_2, getArtistName());
            // The art bitmap is passed through MediaUtils.makeRoundedBitmap with 50 as its last
            // argument before being set on the image view.
            views.setImageViewBitmap(R.id.widget_album_art, MediaUtils.makeRoundedBitmap(this, getAlbumArtBitmap2(this), 50));

            // The icon shows the action a tap will perform: pause while playing, play while
            // stopped.
            if (playingState) {
                views.setImageViewResource(R.id.widget_pause, R.drawable.z_black_pause_1);
            } else {
                views.setImageViewResource(R.id.widget_pause, R.drawable.z_black_play_1);
            }

            Intent openActivityMainIntent = new Intent(this, ActivityMain.class);
            openActivityMainIntent.addFlags(274726912);

            // ACTION_MAIN with CATEGORY_LAUNCHER matches how a launcher starts the activity. The
            // extra set on the next line rides along with it.
            openActivityMainIntent.setAction(Intent.ACTION_MAIN);
            openActivityMainIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            openActivityMainIntent.putExtra("intent", "start_from_widget");
            // Request code 100 keeps this PendingIntent apart from the three service ones below.
            PendingIntent pendingOpen = PendingIntent.getActivity(this, 100, openActivityMainIntent, pendingIntentFlags);

            // The three button intents target this service and differ only in which boolean extra
            // they carry.
            Intent prevIntent = new Intent(this, MainService.class);
            prevIntent.putExtra("widget_prev", true);
            Intent playIntent = new Intent(this, MainService.class);
            playIntent.putExtra("widget_play_pause", true);
            Intent nextIntent = new Intent(this, MainService.class);
            nextIntent.putExtra("widget_next", true);

            // Extras are not part of Intent equality, so giving these three identical intents the
            // same request code would let them match one another. The distinct codes 101 to 103
            // keep each button's PendingIntent separate.
            PendingIntent pendingPrev = PendingIntent.getForegroundService(this, 101, prevIntent, pendingIntentFlags);// 101
            PendingIntent pendingPlay = PendingIntent.getForegroundService(this, 102, playIntent, pendingIntentFlags);// 102
            PendingIntent pendingNext = PendingIntent.getForegroundService(this, 103, nextIntent, pendingIntentFlags);// 103

            // Tapping anywhere on the widget root opens the activity, while the three buttons
            // carry their own targets.
            views.setOnClickPendingIntent(R.id.widget_root, pendingOpen);
            views.setOnClickPendingIntent(R.id.widget_prev, pendingPrev);
            views.setOnClickPendingIntent(R.id.widget_pause, pendingPlay);
            views.setOnClickPendingIntent(R.id.widget_next, pendingNext);

            // Every update forces the buttons visible and hides the progress views. Whatever
            // visibility an earlier update left, the widget always shows usable controls after
            // this call.
            views.setViewVisibility(R.id.widget_prev, View.VISIBLE);
            views.setViewVisibility(R.id.widget_pause, View.VISIBLE);
            views.setViewVisibility(R.id.widget_next, View.VISIBLE);

            views.setViewVisibility(R.id.widget_prev_progress, View.GONE);
            views.setViewVisibility(R.id.widget_pause_progress, View.GONE);
            views.setViewVisibility(R.id.widget_next_progress, View.GONE);

            // Updating by ComponentName applies these views to every placed instance of the
            // Widget1 provider, not just one widget id.
            appWidgetManager.updateAppWidget(componentName, views);
        } catch (Exception e) {
        }
    }

    //--------------------------------------------------------
    public String getDefaultTab() {
        // Returns the stored value directly; null until something assigns it.
        return defaultTab;
    }

    public ArrayList getRecentSongs() {
        try {
            ArrayList recentTracks = new ArrayList();
            // Current time in whole seconds. The division by 1000 converts from milliseconds so
            // the value can be compared with the modification times below.
            long FanOOSe = System.currentTimeMillis() / 1000;
            int MyInt = recentSongsTimeSpan; // Number of last days to mark a track as recent
            // Converts days to seconds. The default of 30 gives 2,592,000, so at a current time of
            // 10,000,000 seconds the cutoff becomes 7,408,000.
            int TStart = MyInt * 86400;
            FanOOSe = FanOOSe - TStart;
            for (int i = 0; i < tracks.size(); i++) {
                // Strictly greater than the cutoff, so a track modified exactly at the cutoff
                // second is not counted as recent. The comparison assumes getDateModified is in
                // seconds, and tracks keep their library order.
                if (((Track) tracks.get(i)).getDateModified() > FanOOSe) recentTracks.add(tracks.get(i));
            }
            return recentTracks;
        } catch (Exception e) {
            // Reached when tracks is null or holds a non-Track element. Callers get null here
            // rather than an empty list.
            return null;
        }
    }
}
