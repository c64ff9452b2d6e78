/*
 * Abstract runnable storing two bitmaps, original and thumbnail, in the order the constructor
 * takes them.
 */
package app.task;

import android.graphics.Bitmap;

public abstract class BitmapPairTask implements Runnable {
   public Bitmap original;
   public Bitmap thumbnail;

   public BitmapPairTask(Bitmap original, Bitmap thumbnail) {
      this.original = original;
      this.thumbnail = thumbnail;
   }
}
