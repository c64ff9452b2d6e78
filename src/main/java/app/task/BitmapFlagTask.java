package app.task;

import android.graphics.Bitmap;

/**
 * Runnable holding a bitmap and a flag, both kept as given.
 */
public abstract class BitmapFlagTask implements Runnable {
   public Bitmap cover;
   public boolean pending;

   public BitmapFlagTask(boolean pending, Bitmap cover) {
      this.pending = pending;
      this.cover = cover;
   }
}
