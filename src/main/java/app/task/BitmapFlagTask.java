/*
 * Abstract runnable storing a flag and a bitmap, both set once by its constructor.
 */
package app.task;

import android.graphics.Bitmap;

public abstract class BitmapFlagTask implements Runnable {
   public Bitmap cover;
   public boolean enabled;

   public BitmapFlagTask(boolean enabled, Bitmap cover) {
      this.enabled = enabled;
      this.cover = cover;
   }
}
