package app.model;

import android.graphics.Bitmap;

/**
 * The image address is fixed after construction; only the bitmap can be replaced.
 */
public class Thumbnail {
    String imageUrl;
    Bitmap bitmap;

    public Thumbnail(String imageUrl, Bitmap bitmap) {
        this.imageUrl = imageUrl;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
