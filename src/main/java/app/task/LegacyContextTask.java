/*
 * Abstract thread that only stores the context passed to it.
 */
package app.task;

import android.content.Context;

public abstract class LegacyContextTask extends Thread {
   public Context context;

   public LegacyContextTask(Context context) {
      this.context = context;
   }
}
