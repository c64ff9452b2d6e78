package app.task;

import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Runnable posted to the UI thread with a loaded cover, the id of the item it belongs to, its
 * dominant colour and the row's views; run sets it on the row if the row still shows that id.
 */
public abstract class ArtworkDisplayTask implements Runnable {
   public Bitmap bitmap;
   public long id;
   public String key;
   public int color;
   public ImageView imageView;
   public LinearLayout container;

   public ArtworkDisplayTask(Bitmap bitmap, long id, String key, int color, ImageView imageView, LinearLayout container) {
      this.bitmap = bitmap;
      this.id = id;
      this.key = key;
      this.color = color;
      this.imageView = imageView;
      this.container = container;
   }
}
