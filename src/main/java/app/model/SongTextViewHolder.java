package app.model;

import android.widget.TextView;

/**
 * Holds a song's text values beside their views. Duration and album have no view.
 */
public class SongTextViewHolder {

    public String title;
    public TextView titleView;
    public String artist;
    public TextView artistView;
    public String duration;
    public String album;
    public TextView lyricsView;
}
