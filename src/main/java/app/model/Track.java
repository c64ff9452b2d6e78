/*
 * Holds one track's text tags plus an id, and implements Serializable so it can be written with
 * Java serialization. Every tag, including year and track number, is kept as a string. Values come
 * from the constructor and the setters without validation, and getters return the stored
 * references.
 */
package app.model;

import java.io.Serializable;

/**
 * id and lyrics have no setters, so they stay as constructed; every other text field can change.
 */
public class Track implements Serializable {
    String title;
    String artist;
    String composer;
    /**
     * Kept as text, so no numeric ordering or range check applies.
     */
    String trackNumber;
    String genre;
    String lyrics;
    /**
     * The year is a string here, whereas Song's getYear is compared as an int elsewhere in this
     * package.
     */
    String year;
    String album;
    String albumArtist;
    long id;

    public String getAlbum() {
        return album;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getArtist() {
        return artist;
    }

    public String getComposer() {
        return composer;
    }

    public String getGenre() {
        return genre;
    }

    public long getId() {
        return id;
    }

    public String getLyrics() {
        return lyrics;
    }

    public String getTitle() {
        return title;
    }

    public String getTrackNumber() {
        return trackNumber;
    }

    public String getYear() {
        return year;
    }

    /**
     * Argument order differs from field order. Swapped strings still compile, so check call sites.
     */
    public Track(long id, String title, String artist, String composer, String albumArtist, String album, String trackNumber, String genre, String year, String lyrics) {
        // Fields are assigned straight from the arguments, and any of them may be null.
        this.id = id;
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

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setTrackNumber(String trackNumber) {
        this.trackNumber = trackNumber;
    }

    public void setYear(String year) {
        this.year = year;
    }
}
