package app.model;

import android.graphics.Bitmap;

/**
 * Only cover can change after construction. The constructor stores every argument as given,
 * without checks.
 */
public class MediaItem {
    String title;
    String artist;
    String album;
    String genre;
    String path;
    Bitmap cover;

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public String getPath() {
        return path;
    }

    public String getAlbum() {
        return album;
    }

    public String getGenre() {
        return genre;
    }

    public String getArtist() {
        return artist;
    }

    public String getTitle() {
        return title;
    }

    public MediaItem(String title, String artist, String album, String genre, String path, Bitmap cover) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.genre = genre;
        this.path = path;
        this.cover = cover;
    }
}
