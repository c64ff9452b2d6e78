/*
 * Abstract thread storing a context and a long id.
 */
package app.task;

import android.content.Context;

public abstract class IdTask extends Thread {
   public Context context;
   public long id;

   public IdTask(Context context, long id) {
      this.context = context;
      this.id = id;
   }
}
