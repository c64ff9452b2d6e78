package app.model;

import android.graphics.Bitmap;
import android.widget.ImageView;

/**
 * Holds one cover row's release id and image addresses, its image view and its artwork bitmap.
 */
public class SongItemViewHolder {

    public String releaseId;
    public String imageUrl;
    public String smallUrl;
    public String largeUrl;
    public String xxlUrl;

    public ImageView artView;
    public Bitmap artBitmap;
}
