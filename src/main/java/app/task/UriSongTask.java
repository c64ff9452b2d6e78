package app.task;

import android.content.Context;
import android.net.Uri;

import app.model.Song;

/**
 * Thread base that holds a content Uri, a lyrics text and a Song. The Song reference is kept as passed.
 */
public abstract class UriSongTask extends Thread{
    public Context context;
    public Uri uri;
    public String lyrics;
    public Song song;
    public UriSongTask(Context context, Uri uri, String lyrics, Song song){
        this.context = context;
        this.uri = uri;
        this.lyrics = lyrics;
        this.song = song;
    }
}
