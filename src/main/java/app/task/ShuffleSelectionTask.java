/*
 * Base thread that can be cancelled and works over a snapshot of the caller's items.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

/**
 * Thread holding a shallow copy of the items and two flags.
 */
public abstract class ShuffleSelectionTask extends Thread {
   /**
    * Volatile, so a cancel call from another thread is seen by later reads on this task's own
    * thread.
    */
   public volatile boolean cancelled;
   public boolean useJAudioTagger;
   public Context context;
   public ArrayList items;
   public boolean useFilePaths;

   public ShuffleSelectionTask(Context context, ArrayList items, boolean useJAudioTagger, boolean useFilePaths) {
      this.cancelled = false;
      this.context = context;
      this.useJAudioTagger = useJAudioTagger;
      this.useFilePaths = useFilePaths;
      // New list holding the same elements as the caller's; a null items list throws here.
      this.items = new ArrayList();
      (this.items).addAll(items);
   }

   public void cancel() {
      this.cancelled = true;
   }
}
