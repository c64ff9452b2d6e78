package app.model;

import java.io.Serializable;

/**
 * id and path have no setters, so they stay as constructed; every other text field can change.
 */
public class Track implements Serializable {
    String title;
    String artist;
    String albumArtist;
    String album;
    String genre;
    String path;
    String fileName;
    String composer;
    String lyricist;
    long id;

    public String getComposer() {
        return composer;
    }

    public String getLyricist() {
        return lyricist;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbumArtist() {
        return albumArtist;
    }

    public String getGenre() {
        return genre;
    }

    public long getId() {
        return id;
    }

    public String getPath() {
        return path;
    }

    public String getTitle() {
        return title;
    }

    public String getAlbum() {
        return album;
    }

    public String getFileName() {
        return fileName;
    }

    /**
     * Argument order differs from field order: lyricist comes before composer, and fileName before
     * path. Swapped strings still compile, so check call sites.
     */
    public Track(long id, String title, String artist, String albumArtist, String lyricist, String composer, String album, String genre, String fileName, String path) {
        this.id = id;
        this.title = title;
        this.artist = artist;
        this.albumArtist = albumArtist;
        this.lyricist = lyricist;
        this.composer = composer;
        this.album = album;
        this.genre = genre;
        this.fileName = fileName;
        this.path = path;
    }

    public void setComposer(String composer) {
        this.composer = composer;
    }

    public void setLyricist(String lyricist) {
        this.lyricist = lyricist;
    }

    public void setArtist(String artist) {
        this.artist = artist;
    }

    public void setAlbumArtist(String albumArtist) {
        this.albumArtist = albumArtist;
    }

    public void setGenre(String genre) {
        this.genre = genre;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setAlbum(String album) {
        this.album = album;
    }

    public void setFileName(String fileName) {
        this.fileName = fileName;
    }
}
