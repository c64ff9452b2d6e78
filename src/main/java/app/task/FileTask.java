/*
 * Abstract thread storing a context, two folder strings and a flag, in the constructor's argument
 * order except for the flag.
 */
package app.task;

import android.content.Context;

public abstract class FileTask extends Thread {
   public Context context;
   public boolean flag;
   public String firstFolder;
   public String secondFolder;

   public FileTask(Context context, String firstFolder, String secondFolder, boolean flag) {
      this.context = context;
      this.firstFolder = firstFolder;
      this.secondFolder = secondFolder;
      this.flag = flag;
   }
}
