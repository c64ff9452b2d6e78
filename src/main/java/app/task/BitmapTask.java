package app.task;

import android.graphics.Bitmap;

/**
 * Runnable carrying a flag, a size and a bitmap set at construction.
 */
public abstract class BitmapTask implements Runnable
{
   public Bitmap bitmap;
   public boolean flag;
   public int size;

   public BitmapTask(boolean flg, int sz, Bitmap bmp)
   {
      flag = flg;
      size = sz;
      bitmap = bmp;
   }
}
