/*
 * Abstract thread storing a context, a bitmap and a name; the constructor takes the bitmap before
 * the name.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;

public abstract class BitmapSaveTask extends Thread {
   public Context context;
   public String name;
   public Bitmap bitmap;

   public BitmapSaveTask(Context context, Bitmap bitmap, String name) {
      this.context = context;
      this.bitmap = bitmap;
      this.name = name;
   }
}
