/*
 * Thread base that keeps a search query and a result limit, plus a helper that downloads one image
 * over HTTP, decodes it and crops it square with MediaUtils.cropToSquare. cancel sets a volatile
 * flag, so a value written by another thread is seen by this one.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

import app.ui.MediaUtils;

public abstract class BitmapDownloadTask extends Thread{
    public int resultLimit;
    public Context context;
    public String query;
    public volatile boolean cancelled = false;
    public BitmapDownloadTask(Context context, String query, int resultLimit){
        this.context = context;
        this.query = query;
        this.resultLimit = resultLimit;
    }
    /**
     * Any exception, such as a malformed URL or a failed request, gives null, and the connection
     * is disconnected on every path.
     */
    public Bitmap downloadBitmap(String url) {
        HttpURLConnection conn = null;
        try {
            URL imageUrl = new URL(url);
            conn = (HttpURLConnection)
                    imageUrl.openConnection();
            try (InputStream is = conn.getInputStream()) {
                Bitmap b = BitmapFactory.decodeStream(is);
                b = MediaUtils.cropToSquare(b);
                return b;
            }
        } catch (Exception e) {
            return null;
        } finally {
            if (conn != null) {
                conn.disconnect();
            }
        }
    }
    public void cancel(){
        this.cancelled = true;
    }
}
