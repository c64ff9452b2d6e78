package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.widget.ImageView;
import android.widget.LinearLayout;

/**
 * Thread holding a path and the views to fill; cover is not set here and starts null.
 */
public abstract class ImageLoadTask extends Thread {
   public Context context;
   public String path;
   public Bitmap cover;
   public ImageView imageView;
   public LinearLayout container;

   public ImageLoadTask(Context context, String path, ImageView imageView, LinearLayout container) {
      this.context = context;
      this.path = path;
      this.imageView = imageView;
      this.container = container;
   }
}
