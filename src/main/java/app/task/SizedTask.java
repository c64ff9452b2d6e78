package app.task;

import android.content.Context;

/**
 * Volume fade-in thread holding a duration, a start and a target level; the cancelled flag starts false and is only set by cancel.
 */
public abstract class SizedTask extends Thread {
   public volatile boolean cancelled;
   Context context;
   public int durationMs;
   public int startLevel;
   public int targetLevel;

   public SizedTask(Context context, int durationMs, int startLevel, int targetLevel) {
      this.cancelled = false;
      this.context = context;
      this.durationMs = durationMs;
      this.startLevel = startLevel;
      this.targetLevel = targetLevel;
   }

   public void cancel() {
      this.cancelled = true;
   }
}
