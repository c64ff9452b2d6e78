/*
 * Base thread for downloading one picture: it stores a URL and a context, loadBitmapFromUrl
 * decodes the bytes at a URL without resizing, and cancel() only raises a flag that a subclass's
 * run() has to check.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * Thread base that keeps the URL in url and a cancel flag for subclasses to check.
 */
public abstract class BitmapDownloader extends Thread
{
   public String url;
   public Context context;
   public volatile boolean cancelled = false;

   public BitmapDownloader(Context c, String url)
   {
      context = c;
      this.url = url;
   }

   public Bitmap loadBitmapFromUrl(String url)
   {
      try
      {
         URL url2 = new URL(url);
         HttpURLConnection connection = (HttpURLConnection)url2.openConnection();
         InputStream stream = null;
         try
         {
            stream = connection.getInputStream();
            // Returns null when the data cannot be decoded; any connection or stream error also
            // ends in null.
            return BitmapFactory.decodeStream(stream);
         }
         finally
         {
            // The stream stays null if getInputStream threw, and a close failure is ignored so
            // disconnect still runs.
            if(stream != null)
            {
               try
               {
                  stream.close();
               }
               catch(Exception closeEx)
               {}
            }
            connection.disconnect();
         }
      }
      catch(Exception ex)
      {}
      return null;
   }

   public void cancel()
   {
      cancelled = true;
   }

}
