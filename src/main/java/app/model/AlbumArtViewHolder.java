package app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Pairs an artwork path with the view and bitmap shown for it.
 */
public class AlbumArtViewHolder {

    public String artPath;
    public ImageView artView;
    public Bitmap artBitmap;
}
