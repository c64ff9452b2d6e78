package app.model;

import android.graphics.Bitmap;

/**
 * The name is fixed after construction; only the bitmap can be replaced.
 */
public class Thumbnail {
    String name;
    Bitmap bitmap;

    public Thumbnail(String name, Bitmap bitmap) {
        this.name = name;
        this.bitmap = bitmap;
    }

    public Bitmap getBitmap() {
        return bitmap;
    }

    public String getName() {
        return name;
    }

    public void setBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
    }
}
