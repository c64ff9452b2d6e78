/*
 * Holds a named list of Song objects in the order they are added, and derives album, duration,
 * time and year summaries from it on each call. addTrack records each new album title and a
 * track-less Album with id 0 in step, which getAlbumCount relies on. Name search passes both the
 * playlist name and the key through normalize and accepts a match at the start of any word. The
 * time, year and getFirstGenre getters need at least one track.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Playlist {
    long id;
    String name;
    ArrayList tracks;
    ArrayList albumNames;
    ArrayList albums;

    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Returns 0 for an empty playlist; getFormattedDuration reads the sum as milliseconds.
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

    public long getEarliestTime() {
        // Needs at least one track; an empty list throws IndexOutOfBoundsException. The year, time
        // and getFirstGenre getters have the same requirement.
        long value = ((Song) tracks.get(0)).getDateAdded();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getDateAdded()<value) {
                value = ((Song) tracks.get(i)).getDateAdded();
            }
        }
        return value;
    }

    public int getMinYear() {
        // Smallest getYear() across all tracks; getMaxYear takes the largest.
        int value = ((Song) tracks.get(0)).getYear();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getYear()<value) {
                value = ((Song) tracks.get(i)).getYear();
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

    public int getMaxYear() {
        int value = ((Song) tracks.get(0)).getYear();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getYear()>value) {
                value = ((Song) tracks.get(i)).getYear();
            }
        }
        return value;
    }

    public String getFirstGenre() {
        return ((Song) tracks.get(0)).getGenre();
    }

    public long getId() {
        return id;
    }

    /**
     * The track is appended even if it is already present; only album titles are deduplicated.
     */
    public void addTrack(Song track, boolean useArtist) {
        tracks.add(track);
        // When useArtist is true, an album title already listed under another artist is added
        // again as a separate album.
        if (!hasAlbum(track.getAlbum(), track.getArtistNames(), useArtist)) {
            albumNames.add(track.getAlbum());
            // The Album has id 0 and holds no tracks; hasAlbum reads only its name and artist.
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

    public Playlist(long id, String name) {
        this.id = id;
        this.name = name;
        this.tracks = new ArrayList();
        this.albumNames = new ArrayList();
        this.albums = new ArrayList();
    }

    public String getName() {
        return name;
    }

    public String getFormattedDuration() {
        String elapsed;
        long duration = getTotalDuration();
        // One hour is 3600000 ms. At or above it, 3725000 ms formats as "01:02:05"; below it,
        // 125000 ms formats as "02:05".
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

    // Lower-cases and collapses separators; phonetic mode also folds common spelling variants.
    public String normalize(boolean phonetic, String s) {
        // Stays empty when s is null, because toLowerCase throws inside the try.
        String result = "";
        try {
            result = s.toLowerCase();
            result = result.replace("-", " ");
            result = result.replace("_", " ");
            result = result.replace(",", " ");
            // Dots are dropped rather than replaced by a space, so "st.john" becomes "stjohn".
            result = result.replace(".", "");
            result = result.replaceAll(" +", " ");
            if (phonetic) {
                // Order matters because each rule sees the previous output: "Zee" becomes "zi" and
                // then "ji".
                result = result.replace("aa", "a");
                result = result.replace("ee", "i");
                result = result.replace("oo", "u");
                result = result.replace("sh", "s");
                result = result.replace("q", "k");
                result = result.replace("gh","g");
                result = result.replace("z", "j");
                result = result.replace("ph", "f");
                result = result.replace("chh", "ch");
                result = result.replace("kkh", "kh");
                result = result.replace("yeh", "ye");
                result = result.replace("in'", "ing");
            }
            // Trimming runs last, to drop spaces that the separator rules left at either end.
            result = result.trim();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * Exact, case-sensitive match that stops at the first hit. Each track's genre must be
     * non-null, because equals is called on it.
     */
    public boolean hasGenre(String genre) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getGenre().equals(genre)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesName(boolean phonetic, String key) {
        // The key matches at the start of the name or right after a space: "rock" matches "Soft
        // Rock" but "ock" does not.
        return (normalize(phonetic, name).startsWith(normalize(phonetic, key)) || normalize(phonetic, name).contains(" "+normalize(phonetic, key)));
    }
}
