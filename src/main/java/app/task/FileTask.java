package app.task;

import android.content.Context;

/**
 * Thread holding a context, two strings and a flag, all kept as given.
 */
public abstract class FileTask extends Thread {
   public Context context;
   public boolean path;
   public String title;
   public String value;

   public FileTask(Context context, String title, String value, boolean path) {
      this.context = context;
      this.title = title;
      this.value = value;
      this.path = path;
   }
}
