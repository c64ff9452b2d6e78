package app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Pairs an image address with the view and bitmap shown for it.
 */
public class AlbumArtViewHolder {

    public String imageUrl;
    public ImageView artView;
    public Bitmap artBitmap;
}
