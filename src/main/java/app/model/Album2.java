package app.model;

import android.graphics.Bitmap;
import android.net.Uri;

/**
 * The edited tag values of one song, as the tag editor hands them to SaveTagsTask and to
 * MainService.updateTrackInfo: text boxes as typed, the chosen artwork, the file and the song.
 */
public class Album2 {

    public String title;
    public String albumName;
    public String artist;
    public String composer;
    public String albumArtist;
    public String trackNumber;
    public String year;
    public String genre;
    public String lyrics;
    public Bitmap artwork;
    public String path;
    public Uri uri;
    public Song song;

    public Album2(String title, String albumName, String artist, String composer, String albumArtist, String trackNumber, String year, String genre, String lyrics, Bitmap artwork, String path, Uri uri, Song song) {
        this.title = title;
        this.albumName = albumName;
        this.artist = artist;
        this.composer = composer;
        this.albumArtist = albumArtist;
        this.trackNumber = trackNumber;
        this.year = year;
        this.genre = genre;
        this.lyrics = lyrics;
        this.artwork = artwork;
        this.path = path;
        this.uri = uri;
        this.song = song;
    }
}
