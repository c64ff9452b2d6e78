package app.task;

import android.content.Context;

/**
 * Volume fade-out thread holding a duration, a start and a full level and an advance flag; the cancelled flag starts false and is only set by cancel.
 */
public abstract class ScaledTask extends Thread {
   public volatile boolean cancelled;
   Context context;
   public int startLevel;
   public int durationMs;
   public int fullLevel;
   public boolean advanceWhenDone;

   public ScaledTask(Context context, int durationMs, int startLevel, int fullLevel, boolean advanceWhenDone) {
      this.cancelled = false;
      this.context = context;
      this.durationMs = durationMs;
      this.startLevel = startLevel;
      this.fullLevel = fullLevel;
      this.advanceWhenDone = advanceWhenDone;
   }

   public void cancel() {
      this.cancelled = true;
   }
}
