/*
 * Abstract thread that only stores the context passed to it.
 */
package app.task;

import android.content.Context;

public abstract class BaseContextTask extends Thread {
   public Context context;

   public BaseContextTask(Context context) {
      this.context = context;
   }
}
