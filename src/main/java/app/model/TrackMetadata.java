/*
 * Carries a track's id, file path and text tags such as title, artists, album, genre, year and
 * lyrics. The constructor sets every field and the getters only read them; with no setters, only
 * code in the same package can change an instance after it is built.
 */
package app.model;

import java.io.Serializable;

/**
 * Every field but id is stored as given, as a string, including track number and year. Nothing here parses
 * or checks them, and null is accepted for any of them.
 */
public class TrackMetadata implements Serializable {

    long id;
    String filePath;
    String title;
    String artist;
    String composer;
    String albumArtist;
    String album;
    String trackNumber;
    String genre;
    String year;
    String lyrics;

    /**
     * Ten of the parameters are Strings in a fixed order. Swapping two arguments, such as artist
     * and albumArtist, still compiles but stores each value under the wrong getter.
     */
    public TrackMetadata(long id, String filePath, String title, String artist, String composer, String albumArtist, String album, String trackNumber, String genre, String year, String lyrics) {

        this.id = id;
        this.filePath = filePath;
        this.title = title;
        this.artist = artist;
        this.composer = composer;
        this.albumArtist = albumArtist;
        this.album = album;
        this.trackNumber = trackNumber;
        this.genre = genre;
        this.year = year;
        this.lyrics = lyrics;
    }


    public String getAlbum() {
        return this.album;
    }

    public String getAlbumArtist() {
        return this.albumArtist;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getComposer() {
        return this.composer;
    }

    public String getFilePath() {
        return this.filePath;
    }

    public String getGenre() {
        return this.genre;
    }

    public long getId() {
        return this.id;
    }

    public String getLyrics() {
        return this.lyrics;
    }

    public String getTitle() {
        return this.title;
    }

    public String getTrackNumber() {
        return this.trackNumber;
    }

    public String getYear() {
        return this.year;
    }

}
