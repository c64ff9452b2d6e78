/*
 * Runnable that carries a flag, a size and a bitmap into a subclass's run(); it only sets those
 * fields.
 */
package app.task;

import android.graphics.Bitmap;

public abstract class BitmapTask implements Runnable
{
   public Bitmap bitmap;
   public boolean flag;
   public int size;

   public BitmapTask(boolean flag, int size, Bitmap bitmap)
   {
      this.flag = flag;
      this.size = size;
      this.bitmap = bitmap;
   }
}
