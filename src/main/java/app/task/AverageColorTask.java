/*
 * Base thread holding a song, its id, a context, three display flags and the views to update, plus
 * a helper that turns a cover bitmap into one opaque color. The constructor leaves cover and color
 * at null and zero. dominantColor reads only its argument.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.widget.ImageView;
import android.widget.LinearLayout;

import app.model.Song;

public abstract class AverageColorTask extends Thread {
   public Bitmap cover;
   public int color;
   public Song track;
   public Context context;
   public long songId;
   public boolean withArt;
   public boolean withAlbum;
   public boolean withTitle;
   public ImageView imageView;
   public LinearLayout container;

   public AverageColorTask(Context context, long songId, Song track, boolean withArt, boolean withTitle, boolean withAlbum, ImageView imageView, LinearLayout container) {
      this.context = context;
      this.songId = songId;
      this.track = track;
      this.withArt = withArt;
      this.withTitle = withTitle;
      this.withAlbum = withAlbum;
      this.imageView = imageView;
      this.container = container;
   }

   // Averages the pixels, normalises the channels and raises their contrast; grey when that fails
   public int dominantColor(Bitmap bitmap) {
      try {
         int width = bitmap.getWidth();
         int height = bitmap.getHeight();
         int count = width * height;
         int[] pixels = new int[count];
         bitmap.getPixels(pixels, 0, width, 0, 0, width, height);
         // The sums are long because 255 times the pixel count can pass the int range; a 4000 by
         // 4000 bitmap gives about four billion.
         long red = 0L;
         long green = 0L;
         long blue = 0L;

         for(int i = 0; i < count; ++i) {
            red += Color.red(pixels[i]);
            green += Color.green(pixels[i]);
            blue += Color.blue(pixels[i]);
         }

         int r = (int)(red / count);
         int g = (int)(green / count);
         int b = (int)(blue / count);
         int sum = r + g + b;
         // Scales the averages so they add up to about 270: averages 100, 50 and 30 sum to 180 and
         // become 150, 75 and 45.
         r = r * 270 / sum;
         g = g * 270 / sum;
         b = b * 270 / sum;
         // Moves each channel half as far again from 128, then clamps it to 0..255, so 150 becomes
         // 161 and 45 becomes 4.
         r = (r - 128) * 150 / 100 + 128;
         if (r > 255) {
            r = 255;
         } else if (r < 0) {
            r = 0;
         }

         g = (g - 128) * 150 / 100 + 128;
         if (g > 255) {
            g = 255;
         } else if (g < 0) {
            g = 0;
         }

         b = (b - 128) * 150 / 100 + 128;
         if (b > 255) {
            b = 255;
         } else if (b < 0) {
            b = 0;
         }

         return Color.argb(255, r, g, b);
      } catch (Exception e) {
         // Also reached when the average is pure black, because a zero sum makes the integer
         // division throw.
         return Color.argb(255, 96, 96, 96);
      }
   }
}
