/*
 * Holds one track's catalog data (ids, text tags, file path, timing and play statistics) and
 * derives display strings and split name lists from it. The artist string is split into artistList
 * by the constructor and again by setArtistNames, so containsArtist, getArtistList and
 * getFirstArtist see the current names. Album artist and composer are instead split again on each
 * call. getField and setField map the codes 0 to 5 onto six text fields, so callers can read and
 * edit them by number.
 */
package app.model;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.concurrent.TimeUnit;

public class Song implements Serializable {

    int playOrder;
    long songId;
    long albumId;
    long dateAdded;
    long duration;
    long genreId;
    /**
     * lastPlayed and playCount are not constructor parameters; they start at 0 and change only
     * through their setters.
     */
    long lastPlayed = 0L;
    String title;
    String artistNames;
    String composer;
    String album;
    String albumArtist;
    String filePath;
    String genre;
    String lyrics;
    int trackNumber;
    int year;
    int playCount = 0;

    /**
     * Holds the pieces of artistNames after splitting. It has to be rebuilt whenever artistNames
     * changes, and setArtistNames does that.
     */
    ArrayList artistList;

    public Song(long songId, String title, String artistNames, String composer,
                String albumArtist, String album, long albumId,
                long duration, String filePath, long dateAdded,
                int trackNumber, int playOrder, long genreId,
                String genre, String lyrics, int year) {
        this.songId = songId;
        this.title = title;
        this.composer = composer;
        this.albumArtist = albumArtist;
        this.artistNames = artistNames;
        this.album = album;
        this.albumId = albumId;
        this.duration = duration;
        this.filePath = filePath;
        this.dateAdded = dateAdded;
        this.trackNumber = trackNumber;
        this.playOrder = playOrder;
        this.genreId = genreId;
        this.genre = genre;
        this.lyrics = lyrics;
        this.year = year;

        // Splits on commas or ampersands and drops the spaces around each separator. Example: "A,
        // B & C" gives ["A", "B", "C"]. artistNames must be non-null here.
        List artistNamesList = Arrays.asList(artistNames.split("(\\s*,\\s*)|(\\s*&\\s*)"));
        this.artistList = new ArrayList(artistNamesList);
    }

    public int getYear()
    {
        return year;
    }

    public String getYearText()
    {
        return Integer.toString(year);
    }

    public void setAlbum(String album)
    {
        this.album = album;
    }

    public void setAlbumArtist(String albumArtist)
    {
        this.albumArtist = albumArtist;
    }

    public void setAlbumId(long albumId)
    {
        this.albumId = albumId;
    }

    public void setArtistNames(String artistNames)
    {
        this.artistNames = artistNames;
        // Re-splitting here keeps artistList in step with the new string. setField code 1 goes
        // through this method, so it stays consistent too.
        List artistNamesList = Arrays.asList(artistNames.split("(\\s*,\\s*)|(\\s*&\\s*)"));
        this.artistList = new ArrayList(artistNamesList);
    }

    public void setComposer(String composer)
    {
        this.composer = composer;
    }

    // field codes: 0 title, 1 artist names, 2 album, 3 composer, 4 album artist, 5 genre
    public void setField(int whichField, String value)
    {
        // Codes outside 0 to 5 match no branch and change nothing.
        if(whichField == 0)
            setTitle(value);
        else if(whichField == 1)
            setArtistNames(value);
        else if(whichField == 2)
            setAlbum(value);
        else if(whichField == 3)
            setComposer(value);
        else if(whichField == 4)
            setAlbumArtist(value);
        else if(whichField == 5)
            setGenre(value);
    }

    public void setGenre(String genre)
    {
        this.genre = genre;
    }

    public void setLyrics(String lyrics)
    {
        this.lyrics = lyrics;
    }

    public void setPlayCount(int playCount)
    {
        this.playCount = playCount;
    }

    public void setLastPlayed(long lastPlayed)
    {
        this.lastPlayed = lastPlayed;
    }

    public void setTitle(String title)
    {
        this.title = title;
    }

    public void setTrackNumber(int trackNumber)
    {
        this.trackNumber = trackNumber;
    }

    public void setYear(int year)
    {
        this.year = year;
    }

    /**
     * Splitting is done ahead of time in artistList, so the split check is a list lookup with
     * exact, case-sensitive matching.
     */
    public boolean containsArtist(String artistName, boolean split)
    {
        // Example: with artistNames "A & B", the name "A" matches only when split is true. When
        // split is false, the whole string must equal the name.
        if(split)
            return artistList.contains(artistName);
        else
            return artistName.equals(this.artistNames);
    }

    public String getAlbum()
    {
        return album;
    }

    public String getAlbumArtist()
    {
        return albumArtist;
    }

    /**
     * Splits the current albumArtist on each call and returns a new list. Example: "X & Y" gives
     * ["X", "Y"] when split is true, and the one-element ["X & Y"] when it is false.
     */
    public ArrayList getAlbumArtists(boolean split)
    {
        ArrayList albumArtistNamesList;

        if(split)
        {
            List artistNamesList = Arrays.asList(this.albumArtist.split("(\\s*,\\s*)|(\\s*&\\s*)"));
            albumArtistNamesList = new ArrayList(artistNamesList);
        }
        else
        {
            Set albumArtistNamesSet = Collections.singleton(this.albumArtist);
            albumArtistNamesList =  new ArrayList(albumArtistNamesSet);
        }

        return albumArtistNamesList;
    }

    public long getAlbumId()
    {
        return albumId;
    }

    public String getArtistNames()
    {
        return artistNames;
    }

    /**
     * With split true, the cached list itself is returned, so a caller's changes to it also alter
     * containsArtist and getFirstArtist. With split false, a new one-element list holding the
     * whole string is returned.
     */
    public ArrayList getArtistList(boolean split)
    {
        if(split)
        {
            return artistList;
        }
        else
        {
            Set artistsSet = Collections.singleton(artistNames);
            return new ArrayList(artistsSet);
        }
    }

    public String getComposer()
    {
        return composer;
    }

    /**
     * Works like getAlbumArtists on the composer string, which must be non-null when split is
     * true.
     */
    public ArrayList getComposers(boolean split)
    {
        ArrayList composerList;

        if(split)
        {
            List composerNamesList = Arrays.asList(this.composer.split("(\\s*,\\s*)|(\\s*&\\s*)"));
            composerList = new ArrayList(composerNamesList);
        }
        else
        {
            Set composerSet = Collections.singleton(this.composer);
            composerList =  new ArrayList(composerSet);
        }

        return composerList;
    }

    public long getDateAdded()
    {
        return dateAdded;
    }

    /**
     * Examples: 3,725,000 ms gives "1:02:05", 754,000 ms gives "12:34", and 185,000 ms gives
     * "3:05". The middle branch starts at 600,000 ms (ten minutes), where the minutes have two
     * digits.
     */
    public String getDurationText()
    {
        String text;

        if(duration >= 3600000)
        {
            text = String.format(Locale.getDefault(), "%01d:%02d:%02d",
                    TimeUnit.MILLISECONDS.toHours(duration),
                    TimeUnit.MILLISECONDS.toMinutes(duration) % TimeUnit.HOURS.toMinutes(1),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }
        else if(duration >= 600000)
        {
            text = String.format(Locale.getDefault(), "%02d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }
        else
        {
            text = String.format(Locale.getDefault(), "%01d:%02d",
                    TimeUnit.MILLISECONDS.toMinutes(duration),
                    TimeUnit.MILLISECONDS.toSeconds(duration) % TimeUnit.MINUTES.toSeconds(1));
        }

        return text;
    }

    public String getFileExtension()
    {
        try{
            // Takes everything after the last dot. Example: "/music/a.mp3" gives "mp3". With no
            // dot, lastIndexOf returns -1 and the whole path comes back. A null path throws, and
            // the catch returns "".
            int startExt = filePath.lastIndexOf(".");
            return filePath.substring(startExt + 1);
        }catch(Exception e){return "";}
    }

    // field codes: 0 title, 1 artist names, 2 album, 3 composer, 4 album artist, 5 genre
    public String getField(int whichField)
    {
        // Uses the same codes as setField; any other code falls through to null.
        if(whichField == 0)
            return title;
        else if(whichField == 1)
            return artistNames;
        else if(whichField == 2)
            return album;
        else if(whichField == 3)
            return composer;
        else if(whichField == 4)
            return albumArtist;
        else if(whichField == 5)
            return genre;

        return null;
    }

    public String getFileName()
    {
        try{
            // Example: "/music/a.mp3" gives "a.mp3". A path with no slash returns whole, and a
            // null path gives "".
            int fileName = filePath.lastIndexOf("/");
            return filePath.substring(fileName + 1);
        }catch(Exception e){return "";}
    }

    public String getFilePath()
    {
        return filePath;
    }

    public String getFirstArtist()
    {
        // Returns the first split piece, for example "A" from "A & B".
        return (String) artistList.get(0);
    }

    public String getGenre()
    {
        return genre;
    }

    public long getGenreId()
    {
        return genreId;
    }

    public long getId()
    {
        return songId;
    }

    public String getLyrics()
    {
        return lyrics;
    }

    public int getPlayCount()
    {
        return playCount;
    }

    public int getPlayOrder()
    {
        return playOrder;
    }

    public long getLastPlayed()
    {
        return lastPlayed;
    }

    public long getDuration()
    {
        return duration;
    }

    public String getTitle()
    {
        return title;
    }

    public int getTrackNumber()
    {
        return trackNumber;
    }
}
