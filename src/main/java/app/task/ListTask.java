/*
 * Abstract thread storing a context and its own shallow copy of items; cancelled starts false, and
 * a null items list throws.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

public abstract class ListTask extends Thread {
   public boolean cancelled;
   public Context context;
   public ArrayList items;

   public ListTask(Context context, ArrayList items) {
      this.cancelled = false;
      this.context = context;
      this.items = new ArrayList();
      (this.items).addAll(items);
   }
}
