package app.task;

import android.content.Context;

/**
 * Thread holding a context, two strings and a flag, all kept as given.
 */
public abstract class FileTask extends Thread {
   public Context context;
   public boolean path;
   public String firstFolder;
   public String secondFolder;

   public FileTask(Context context, String firstFolder, String secondFolder, boolean path) {
      this.context = context;
      this.firstFolder = firstFolder;
      this.secondFolder = secondFolder;
      this.path = path;
   }
}
