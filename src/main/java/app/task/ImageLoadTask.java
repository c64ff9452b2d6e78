package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Thread holding an artist name and the views to fill; cover is not set here and starts null.
 */
public abstract class ImageLoadTask extends Thread {
   public Context context;
   public String artistName;
   public Bitmap cover;
   public ImageView imageView;
   public LinearLayout container;

   public ImageLoadTask(Context context, String artistName, ImageView imageView, LinearLayout container) {
      this.context = context;
      this.artistName = artistName;
      this.imageView = imageView;
      this.container = container;
   }
}
