package app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one song row's text values, its image view and its artwork bitmap.
 */
public class SongItemViewHolder {

    public String title;
    public String artist;
    public String album;
    public String duration;
    public String filePath;

    public ImageView artView;
    public Bitmap artBitmap;
}
