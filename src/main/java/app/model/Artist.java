/*
 * Collects Song objects for one artist entry, together with the distinct albums they come from.
 * addTrack appends the track. When hasAlbum finds no matching album yet, it also adds the title to
 * albumNames and a new Album with id 0 to albums. Both lists therefore grow in step, and
 * getAlbumCount equals the number of distinct albums. The duration and time getters scan the track
 * list. The Album objects kept here carry only a name and an artist and receive no tracks.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Artist {
    long id;
    int year;
    ArrayList tracks;
    ArrayList albumNames;
    ArrayList albums;

    public int getYear() {
        return year;
    }

    /**
     * Returns the decimal text of year, so 1999 gives "1999".
     */
    public String getYearText() {
        return Integer.toString(year);
    }

    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Returns 0 with no tracks; getFormattedDuration reads the sum as milliseconds.
     */
    public long getTotalDuration() {
        long total = 0;
        for (int i=0; i<tracks.size(); i++) {
            total = total + ((Song) tracks.get(i)).getDuration() ;
        }
        return total;
    }

    public int getAlbumCount() {
        return albumNames.size();
    }

    /**
     * Throws IndexOutOfBoundsException when no track has been added; getLatestTime has the same
     * requirement.
     */
    public long getEarliestTime() {
        long value = ((Song) tracks.get(0)).getDateAdded();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getDateAdded()<value) {
                value = ((Song) tracks.get(i)).getDateAdded();
            }
        }
        return value;
    }

    public long getLatestTime() {
        long value = ((Song) tracks.get(0)).getDateAdded();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getDateAdded()>value) {
                value = ((Song) tracks.get(i)).getDateAdded();
            }
        }
        return value;
    }

    public long getId() {
        return id;
    }

    public void addTrack(Song track, boolean useArtist) {
        tracks.add(track);
        // The album test uses the track's album and artist names. With useArtist false, two tracks
        // with the same album title from different artists count as one album.
        if (!hasAlbum(track.getAlbum(), track.getArtistNames(), useArtist)) {
            albumNames.add(track.getAlbum());
            // The new Album holds no tracks; hasAlbum only reads its name and artist.
            albums.add(new Album(0, track.getAlbum(), track.getArtistNames()));
        }
    }

    // With useArtist set, an album only matches when its artist matches as well.
    public boolean hasAlbum(String album, String artist, boolean useArtist) {
        if (useArtist) {
            for (int i = 0; i < albums.size(); i++) {
                if (album.equals(((Album) albums.get(i)).getName()) && artist.equals(((Album) albums.get(i)).getArtist())) {
                    return true;
                }
            }
        } else {
            for (int i = 0; i < albums.size(); i++) {
                if (album.equals(((Album) albums.get(i)).getName())) {
                    return true;
                }
            }
        }
        return false;
    }

    public Artist(long id, int year) {
        this.id = id;
        this.year = year;
        this.tracks = new ArrayList();
        this.albumNames = new ArrayList();
        this.albums = new ArrayList();
    }

    public String getFormattedDuration() {
        String elapsed;
        long duration = getTotalDuration();
        // At one hour or more the result reads hours:minutes:seconds, so 3725000 ms gives
        // "01:02:05"; below that it reads minutes:seconds.
        if (duration >= 3600000) {
            elapsed = String.format(
                    Locale.getDefault(),
                    "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            );
        } else {
            elapsed =  String.format(
                    Locale.getDefault(),
                    "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1)
            );
        }
        return elapsed;
    }
}
