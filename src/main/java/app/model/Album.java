/*
 * Groups Song objects under one album title and answers summary and search questions about them.
 * Tracks come in through addTrack, which also records each track's artist names in a distinct list
 * that starts with the album's own artist. The statistics getters scan the track list in insertion
 * order. The match methods pass both sides through normalize before comparing. Most aggregate
 * getters read the first track, so the album needs at least one track before they are called.
 */
package app.model;

import java.util.ArrayList;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Album {
    long id;
    String title;
    String artist;
    /**
     * Holds Song objects. Every read casts to Song, so any other object stored here fails with
     * ClassCastException when it is read.
     */
    ArrayList tracks;
    /**
     * Distinct artist name strings. The constructor seeds it with the album artist, and addTrack
     * extends it.
     */
    ArrayList artists;

    public String getArtist() {
        return artist;
    }

    public String getName() {
        return title;
    }

    public int getTrackCount() {
        return tracks.size();
    }

    /**
     * Sums getDuration over all tracks and returns 0 for an empty album; getFormattedDuration
     * treats the sum as milliseconds.
     */
    public long getTotalDuration() {
        long total = 0;
        for (int i=0; i<tracks.size(); i++) {
            total = total + ((Song) tracks.get(i)).getDuration() ;
        }
        return total;
    }

    public long getEarliestTime() {
        // Needs at least one track; an empty list throws IndexOutOfBoundsException. The same holds
        // for every getter here that reads tracks.get(0), except getFirstTrackId.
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

    public int getMinYear() {
        int value = ((Song) tracks.get(0)).getYear();
        for (int i=0; i<tracks.size(); i++) {
            if (((Song) tracks.get(i)).getYear()<value) {
                value = ((Song) tracks.get(i)).getYear();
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

    public String getFirstAlbumArtist() {
        return ((Song) tracks.get(0)).getAlbumArtist();
    }

    public String getFirstGenre() {
        return ((Song) tracks.get(0)).getGenre();
    }

    /**
     * Unlike the other first-track getters, this returns 0 for an empty album instead of throwing.
     * It also returns 0 if reading the id throws.
     */
    public long getFirstTrackId() {
        long id = 0;
        try {
            if (tracks.size()>0) {
                id = ((Song) tracks.get(0)).getId();
            }
        } catch (Exception ignored) {
        }
        return id;
    }

    public String getFirstComposer() {
        return ((Song) tracks.get(0)).getComposer();
    }

    public long getId() {
        return id;
    }

    /**
     * Returns null rather than throwing for a position outside 0 to getTrackCount() - 1.
     */
    public Song getTrack(int position) {
        if (position>=0 && position <tracks.size()) {
            return (Song) tracks.get(position);
        }
        return null;
    }

    public void addTrack(Song track) {
        tracks.add(track);
        // The whole getArtistNames string is added as one entry; addArtist skips it if an equal
        // string is already listed.
        addArtist(track.getArtistNames());
    }

    public void addArtist(String name) {
        // The duplicate check uses equals on the raw strings, so names that differ only in case
        // are both kept.
        if (!artists.contains(name)) {
            artists.add(name);
        }
    }

    /**
     * An exact, case-sensitive match that stops at the first hit. Each track's composer must be
     * non-null, because equals is called on it.
     */
    public boolean hasComposer(String composer) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getComposer().equals(composer)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Same exact-match scan as hasGenre; each track's genre must be non-null.
     */
    public boolean containsGenre(String genre) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getGenre().equals(genre)) {
                return true;
            }
        }
        return false;
    }

    public Album(long id, String title, String artist) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.tracks = new ArrayList();
        this.artists = new ArrayList();
        this.artists.add(artist);
    }

    /**
     * Compares the text form of each track's year exactly, so a track's year text must be
     * non-null.
     */
    public boolean hasYearText(String yearText) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getYearText().equals(yearText)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Exact match on each track's album artist, which must be non-null.
     */
    public boolean hasAlbumArtist(String albumArtist) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getAlbumArtist().equals(albumArtist)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Compares the int year with ==, so no null concerns apply here.
     */
    public boolean hasYear(int year) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getYear()==year) {
                return true;
            }
        }
        return false;
    }

    // Lower-cases and collapses separators; phonetic mode also folds common spelling variants.
    public String normalize(boolean phonetic, String s) {
        // Starts empty, so a null input (whose toLowerCase throws inside the try) yields an empty
        // string.
        String result = "";
        try {
            result = s.toLowerCase();
            result = result.replace("-", " ");
            result = result.replace("_", " ");
            result = result.replace(",", " ");
            // Dots are removed rather than turned into spaces, so "r.e.m" becomes "rem" while
            // "a-b" becomes "a b".
            result = result.replace(".", "");
            // Runs after the separator swaps, so "a - b" first becomes "a   b" and then collapses
            // to "a b".
            result = result.replaceAll(" +", " ");
            if (phonetic) {
                // The replacements run in this order and each one sees the previous result. For
                // example, "Zee" becomes "zi" after the ee rule and then "ji" after the z rule.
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
            // Trimming comes last, so spaces left at either end by the separator replacements are
            // dropped.
            result = result.trim();
        } catch (Exception ignored) {
        }
        return result;
    }

    /**
     * A keyword matches when the normalized artist starts with it or contains it right after a
     * space, which is the start of any word. So "doe" matches "John Doe", but "oe" does not.
     */
    public boolean hasMatchingArtist(boolean phonetic, String keyword) {
        for (int i = 0; i < artists.size(); i++) {
            if (normalize(phonetic, (String) artists.get(i)).startsWith(normalize(phonetic, keyword))
                    || normalize(phonetic, (String) artists.get(i)).contains(" "+normalize(phonetic, keyword))) {
                return true;
            }
        }
        return false;
    }

    /**
     * Delegates to Song.containsArtist for each track and stops at the first hit. The argument
     * order here is keyword then phonetic, the reverse of hasMatchingArtist.
     */
    public boolean hasMatchingTrack(String keyword, boolean phonetic) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).containsArtist(keyword, phonetic)) {
                return true;
            }
        }
        return false;
    }

    public boolean hasGenre(String genre) {
        for (int i = 0; i < tracks.size(); i++) {
            if (((Song) tracks.get(i)).getGenre().equals(genre)) {
                return true;
            }
        }
        return false;
    }

    public boolean matchesTitle(boolean phonetic, String keyword) {
        // Applies the same word-start rule as hasMatchingArtist to the album title.
        return (normalize(phonetic, title).startsWith(normalize(phonetic, keyword)) || normalize(phonetic, title).contains(" "+normalize(phonetic, keyword)));
    }

    public String getFolderPath(String path) {
        String parent = "";
        try {
            // Keeps everything up to and including the last slash, so "/music/a/x.mp3" gives
            // "/music/a/". A path without a slash gives "" because lastIndexOf returns -1, and a
            // null path gives "" through the caught exception.
            parent = path.substring(0, path.lastIndexOf("/") + 1);
        } catch(Exception ignored) {
        }
        return parent;
    }

    public boolean hasTrackInFolder(String folder) {
        for (int i=0; i<tracks.size(); i++) {
            // This is a prefix test on the parent folder, so a folder also matches tracks in its
            // subfolders: "/music/" matches "/music/a/".
            if (getFolderPath(((Song) tracks.get(i)).getFilePath()).startsWith(folder)) {
                return true;
            }
        }
        return false;
    }

    public String getFormattedDuration() {
        String elapsed;
        long duration = getTotalDuration();
        // 3600000 ms is one hour. From there, hours are shown and minutes wrap at 60, so 3725000
        // ms gives "01:02:05". Shorter totals show minutes and seconds only, so 125000 ms gives
        // "02:05".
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
