package app.task;

import android.content.Context;
import android.net.Uri;

import app.model.Song;

/**
 * Thread holding a context, uri, file path and song for a subclass's run().
 */
public abstract class TrackUriLoader extends Thread
{
   public Context context;
   public Uri uri;
   public String path;
   public Song track;

   public TrackUriLoader(Context c, Uri u, String n, Song tr)
   {
      context = c;
      uri = u;
      path = n;
      track = tr;
   }
}
