package app.task;

import android.content.Context;

/**
 * Thread holding sizes and a duration; the cancel flag starts false and is only set by cancel.
 */
public abstract class SizedTask extends Thread {
   public boolean cancel;
   Context context;
   public int duration_ms;
   public int widthDp;
   public int heightDp;

   public SizedTask(Context context, int widthDp, int durationMs, int heightDp) {
      this.cancel = false;
      this.context = context;
      this.widthDp = widthDp;
      this.duration_ms = durationMs;
      this.heightDp = heightDp;
   }

   public void cancel() {
      this.cancel = true;
   }
}
