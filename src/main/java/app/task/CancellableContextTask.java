/*
 * Abstract thread storing a context and a query string, with a volatile cancel flag that starts
 * false and that cancel sets to true.
 */
package app.task;

import android.content.Context;

public abstract class CancellableContextTask extends Thread {
   public volatile boolean cancel;
   public Context context;
   public String query;

   public CancellableContextTask(Context context, String query) {
      this.cancel = false;
      this.context = context;
      this.query = query;
   }

   public void cancel() {
      this.cancel = true;
   }
}
