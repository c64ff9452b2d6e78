package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Album2;

/**
 * Thread holding a context, an album and a write-to-file flag for its subclass.
 */
public abstract class AlbumLoadTask extends Thread {
   public Album2 album;
   public Context context;
   public boolean writeToFile;

   public AlbumLoadTask(Context context, boolean writeToFile, Album2 album, ArrayList list) {
      this.context = context;
      this.album = album;
      this.writeToFile = writeToFile;
   }
}
