/*
 * Abstract thread that only stores the context passed to it.
 */
package app.task;

import android.content.Context;

public abstract class ContextTask extends Thread {
   public Context context;

   public ContextTask(Context context) {
      this.context = context;
   }
}
