package app.task;

import android.content.Context;

import java.util.ArrayList;

/**
 * Thread holding a shallow copy of the tracks and two flags.
 */
public abstract class SortSelectionTask extends Thread {
   public boolean cancelled;
   public boolean allowExternal;
   public Context context;
   public ArrayList tracks;
   public boolean unique;

   public SortSelectionTask(Context context, ArrayList tracks, boolean allowExternal, boolean unique) {
      this.cancelled = false;
      this.context = context;
      this.allowExternal = allowExternal;
      this.unique = unique;
      this.tracks = new ArrayList();
      (this.tracks).addAll(tracks);
   }

   /**
    * Only sets the flag; the running thread must check it.
    */
   public void cancel() {
      this.cancelled = true;
   }
}
