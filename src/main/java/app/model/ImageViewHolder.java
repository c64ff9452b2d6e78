package app.model;

import android.widget.ImageView;

/**
 * Public mutable fields with no checks: views start null and numbers 0 until assigned.
 */
public class ImageViewHolder {
    public ImageView primaryImage;
    public ImageView secondaryImage;
    public int resId;
    public int color;
    public int style;
}
