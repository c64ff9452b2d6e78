/*
 * Keeps a named, described, ordered list of Song objects and offers editing, lookup, totals and
 * sorting on it. The constructor copies the given songs into the playlist's own list, and every
 * later method reads or rewrites that one list. The order left by addSong, moveSong, removeSong or
 * sortSongs therefore decides what getSong, getFirstSongId and getFirstAlbumId report. The list is
 * raw-typed, and each read casts to Song. addSong, moveSong, removeSong and sortSongs catch and
 * discard any exception, so a bad index or criterion makes them return quietly.
 */
package app.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Locale;
import java.util.concurrent.TimeUnit;

public class Playlist2 {

    String name;
    String description;
    /**
     * Holds the playlist's songs in their current order; every method treats each element as a
     * Song. The constructor creates it and nothing replaces it, so a reference obtained from
     * getSongs stays live.
     */
    ArrayList songs;

    /**
     * Copies the caller's elements into a fresh list, so later adds or removals on the caller's
     * list do not reach this playlist, though both lists point at the same Song objects.
     */
    public Playlist2(String name, String description, ArrayList songs)
    {
        this.name = name;
        this.description = description;
        this.songs = new ArrayList();
        this.songs.addAll(songs);
    }

    /**
     * Appends at the end of the current order with no duplicate check, so a song whose id is
     * already present gets a second entry; callers can check containsSongId first.
     */
    public void addSong(Song song)
    {
        try{songs.add(song);}catch(Exception e){}
    }

    /**
     * Moves one song to a new position and shifts the songs between the two positions by one.
     * Example with [A,B,C,D]: moveSong(1,3) removes B to get [A,C,D], then inserts at 3 to get
     * [A,C,D,B]; moveSong(3,0) gives [D,A,B,C].
     */
    public void moveSong(int fromIndex, int toIndex)
    {
        try{
            // Reading the song first also checks fromIndex: an out-of-range value throws, the
            // catch swallows it, and the list stays unchanged.
            Song song = (Song) songs.get(fromIndex);
            // toIndex is checked against the size before removal, so it must name an existing
            // position. The check also comes before removal, so a rejected toIndex leaves the song
            // where it was.
            if(toIndex < 0 || toIndex >= songs.size())
                return;
            // Removal comes first, so insertion works on the shortened list. With four songs,
            // toIndex 3 equals the new size of three, and add then appends at the end.
            songs.remove(fromIndex);
            songs.add(toIndex, song);
        }catch(Exception e){}
    }

    /**
     * Scans linearly and returns true at the first song whose id matches. An empty playlist, or
     * any exception during the scan, gives false.
     */
    public boolean containsSongId(long id)
    {
        try{
            for(int i = 0; i < songs.size(); i++)
                if(((Song) songs.get(i)).getId() == id)
                    return true;
        }catch(Exception e){}

        return false;
    }

    public long getFirstAlbumId()
    {
        // Returns -1 for an empty playlist. Otherwise it returns the album id of whichever song
        // is first in the current order, so sortSongs or moveSong can change the result.
        if(songs.size() == 0)
            return -1;
        else
            return ((Song) songs.get(0)).getAlbumId();
    }

    public String getDescription()
    {
        return description;
    }

    /**
     * Returns -1 for an empty playlist, otherwise the id of the song at position 0 in the current
     * order.
     */
    public long getFirstSongId()
    {
        if(songs.size() == 0)
            return -1;
        else
            return ((Song) songs.get(0)).getId();
    }

    public String getName()
    {
        return name;
    }

    /**
     * Valid indexes run from 0 to getSongCount() - 1; anything else gives null rather than an
     * exception.
     */
    public Song getSong(int index)
    {
        if(index < 0 || index >= songs.size())
            return null;
        else
            return (Song) songs.get(index);
    }

    /**
     * Builds a new list on each call, holding the ids in the current song order as boxed longs.
     * Changing the returned list does not change the playlist.
     */
    public ArrayList getSongIds()
    {
        ArrayList songIds = new ArrayList();

        for(int i = 0; i < songs.size(); i++)
            songIds.add(((Song) songs.get(i)).getId());

        return songIds;
    }

    /**
     * Returns the internal list itself rather than a copy. Edits made through it change the
     * playlist directly and skip the exception handling in the editing methods.
     */
    public ArrayList getSongs()
    {
        return songs;
    }

    public int getSongCount()
    {
        return songs.size();
    }

    /**
     * Sums each song's duration in milliseconds; an empty playlist gives 0.
     */
    public long getTotalDuration()
    {
        long totalMs = 0;

        for(int i = 0; i < songs.size(); i++)
            totalMs += ((Song) songs.get(i)).getDuration();

        return totalMs;
    }

    /**
     * Example: a total of 3,725,000 ms is 1 hour, 62 % 60 = 2 minutes and 3725 % 60 = 5 seconds,
     * which gives "01:02:05". A total of 125,000 ms is below an hour and gives "02:05".
     */
    public String getFormattedDuration()
    {
        String timeString;

        long totalMs = getTotalDuration();

        // 3,600,000 ms is one hour. From there on, the hours field takes the whole hours, so
        // minutes are reduced modulo 60. Below an hour the minutes are not reduced, because they
        // cannot pass 59.
        if(totalMs >= 3600000)
        {
            timeString = String.format(Locale.getDefault(), "%02d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(totalMs),
                    TimeUnit.MILLISECONDS.toMinutes(totalMs) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(totalMs) % TimeUnit.MINUTES.toSeconds(1));
        }
        else
        {
            timeString = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(totalMs),
                    TimeUnit.MILLISECONDS.toSeconds(totalMs) % TimeUnit.MINUTES.toSeconds(1));
        }

        return timeString;
    }

    /**
     * Reorders the list in place by the named key. Each key has an "_inverse" form that swaps the
     * compared songs to reverse the order. An unrecognised criterion matches no branch and leaves
     * the order as it was. A null criterion throws in equals, and the catch swallows it.
     * Collections.sort is stable, so songs with equal keys keep the relative order they had before
     * the call.
     */
    public void sortSongs(String sortCriterion)
    {
        try{
            // Text keys are uppercased on both sides, so case is ignored and only the characters
            // decide. Example: titles "beta", "Alpha", "alpha" compare as "BETA", "ALPHA",
            // "ALPHA", giving Alpha, alpha, beta, with the two equal keys left in their prior
            // order.
            if(sortCriterion.equals("name"))
            {
                // Each comparator is raw-typed: compare casts both objects to Song and passes them
                // to compareSongs, where the actual key comparison happens.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getTitle().toUpperCase().compareTo(b.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("name_inverse"))
            {
                // Swapping a and b reverses the sign of the result, so "Zed" now comes before
                // "Abba" and the ascending order is mirrored.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getTitle().toUpperCase().compareTo(a.getTitle().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("artist"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getArtistNames().toUpperCase().compareTo(b.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("artist_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getArtistNames().toUpperCase().compareTo(a.getArtistNames().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("album_artist"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getAlbumArtist().toUpperCase().compareTo(b.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("album_artist_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getAlbumArtist().toUpperCase().compareTo(a.getAlbumArtist().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("composer"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getComposer().toUpperCase().compareTo(b.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("composer_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getComposer().toUpperCase().compareTo(a.getComposer().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("album"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getAlbum().toUpperCase().compareTo(b.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("album_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getAlbum().toUpperCase().compareTo(a.getAlbum().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("genre"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getGenre().toUpperCase().compareTo(b.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("genre_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getGenre().toUpperCase().compareTo(a.getGenre().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("date"))
            {
                // The sign of the long difference decides the order. Example: dateAdded values 100
                // and 250 give -150, so the song added at 100 comes first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        // Orders by the date the song was added.
                        return (int) (a.getDateAdded() - b.getDateAdded());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("date_inverse"))
            {
                // With the operands reversed, 250 - 100 = 150 for the same pair, so the
                // later-added song comes first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return (int) (b.getDateAdded() - a.getDateAdded());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("track_number"))
            {
                // Example: track 3 against track 7 gives 3 - 7 = -4, so track 3 sorts first; equal
                // track numbers give 0 and keep their prior order.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getTrackNumber() - b.getTrackNumber();
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("track_number_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getTrackNumber() - a.getTrackNumber();
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("year"))
            {
                // Example: years 1999 and 2004 give -5, so the older year comes first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getYear() - b.getYear();
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("year_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getYear() - a.getYear();
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("duration"))
            {
                // Durations are in milliseconds. Example: 180,000 and 240,000 give -60,000, so the
                // shorter song sorts first.
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return (int) (a.getDuration() - b.getDuration());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("duration_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return (int) (b.getDuration() - a.getDuration());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("file_name"))
            {
                // Compares getFileName, the part of the path after the last "/", so folders are
                // ignored. Example: "/b/aa.mp3" sorts before "/a/zz.mp3" because "AA.MP3" precedes
                // "ZZ.MP3".
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return a.getFileName().toUpperCase().compareTo(b.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
            else if(sortCriterion.equals("file_name_inverse"))
            {
                Collections.sort(songs, new Comparator() {
                    public int compareSongs(Song a, Song b)
                    {
                        return b.getFileName().toUpperCase().compareTo(a.getFileName().toUpperCase());
                    }

                    @Override
                    public int compare(Object a, Object b) {
                        return compareSongs((Song) a, (Song) b);
                    }
                });
            }
        }catch(Exception e){}
    }

    /**
     * Removes only the first song with this id, so any duplicates remain. The break stops the loop
     * right after removal, before the shifted indexes matter. An id that is not present changes
     * nothing.
     */
    public void removeSong(long id)
    {
        try{
            for(int i = 0; i < songs.size(); i++)
                if(((Song) songs.get(i)).getId() == id)
                {
                    songs.remove(i);
                    break;
                }
        }catch(Exception e){}
    }

    /**
     * Replaces both text values together and leaves the songs untouched; nulls are stored as
     * given.
     */
    public void setNameAndDescription(String name, String description)
    {
        this.name = name;
        this.description = description;
    }
}
