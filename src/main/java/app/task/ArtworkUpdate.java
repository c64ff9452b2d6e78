package app.task;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Runnable posted to the UI thread with a loaded artist image and the name it belongs to; run
 * sets it on the row if the row still shows that name.
 */
public abstract class ArtworkUpdate implements Runnable {
   public Bitmap bitmap;
   public String artistName;
   public int color;
   public ImageView imageView;
   public LinearLayout container;

   public ArtworkUpdate(Bitmap bitmap, String artistName, int color, ImageView imageView, LinearLayout container) {
      this.bitmap = bitmap;
      this.artistName = artistName;
      this.color = color;
      this.imageView = imageView;
      this.container = container;
   }
}
