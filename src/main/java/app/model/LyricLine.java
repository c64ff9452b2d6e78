/*
 * Holds one lyrics search result as five strings that are set once in the constructor and only
 * read back afterwards.
 */
package app.model;

/**
 * One lyrics search result row: the song it belongs to and its lyric text.
 */
public class LyricLine {

    private final String title;
    private final String artist;
    private final String album;
    /**
     * Duration is kept as text rather than a number, so it is shown as given; sorting or summing
     * it would need parsing first.
     */
    private final String duration;
    private final String text;

    public LyricLine(String title, String artist, String album, String duration, String text) {
        this.title = title;
        this.artist = artist;
        this.album = album;
        this.duration = duration;
        this.text = text;
    }

    public String getTitle() {
        return title;
    }

    public String getArtist() {
        return artist;
    }

    public String getAlbum() {
        return album;
    }

    public String getDuration() {
        return duration;
    }

    public String getText() {
        return text;
    }
}
