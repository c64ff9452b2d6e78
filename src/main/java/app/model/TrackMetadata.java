package app.model;

import java.io.Serializable;

/**
 * Every field but id is stored as given, as a string, including year and date. Nothing here parses
 * or checks them, and null is accepted for any of them.
 */
public class TrackMetadata implements Serializable {

    long id;
    String title;
    String artist;
    String album;
    String genre;
    String year;
    String comment;
    String path;
    String url;
    String date;
    String code;

    public TrackMetadata(long id, String title, String artist, String album, String genre, String year, String comment, String path, String url, String date, String code) {

        this.id = id;
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.year = year;
        this.comment = comment;
        this.path = path;
        this.url = url;
        this.date = date;
        this.code = code;
    }


    public String getComment() {
        return this.comment;
    }

    public String getYear() {
        return this.year;
    }

    public String getAlbum() {
        return this.album;
    }

    public String getGenre() {
        return this.genre;
    }

    public String getTitle() {
        return this.title;
    }

    public String getUrl() {
        return this.url;
    }

    public long getId() {
        return this.id;
    }

    public String getCode() {
        return this.code;
    }

    public String getArtist() {
        return this.artist;
    }

    public String getPath() {
        return this.path;
    }

    public String getDate() {
        return this.date;
    }

}
