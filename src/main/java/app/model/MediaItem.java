/*
 * Bundles a release id with four image address strings and a cover Bitmap. The strings are fixed
 * at construction, and only the cover can be replaced, through setCover. No argument is checked,
 * so any may be null.
 */
package app.model;

import android.graphics.Bitmap;

public class MediaItem {
    String releaseId;
    String imageUrl;
    String smallUrl;
    String largeUrl;
    String xxlUrl;
    Bitmap cover;

    public Bitmap getCover() {
        return cover;
    }

    public void setCover(Bitmap cover) {
        this.cover = cover;
    }

    public String getXxlUrl() {
        return xxlUrl;
    }

    public String getSmallUrl() {
        return smallUrl;
    }

    public String getLargeUrl() {
        return largeUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getReleaseId() {
        return releaseId;
    }

    public MediaItem(String releaseId, String imageUrl, String smallUrl, String largeUrl, String xxlUrl, Bitmap cover) {
        this.releaseId = releaseId;
        this.imageUrl = imageUrl;
        this.smallUrl = smallUrl;
        this.largeUrl = largeUrl;
        this.xxlUrl = xxlUrl;
        this.cover = cover;
    }
}
