package app.task;

import android.content.Context;

/**
 * Thread holding three ints and a flag; the cancel flag starts false and is only set by cancel.
 */
public abstract class ScaledTask extends Thread {
   public boolean cancel;
   Context context;
   public int localUri;
   public int startTime;
   public int endTime;
   public boolean enabled;

   public ScaledTask(Context context, int startTime, int localUri, int endTime, boolean enabled) {
      this.cancel = false;
      this.context = context;
      this.startTime = startTime;
      this.localUri = localUri;
      this.endTime = endTime;
      this.enabled = enabled;
   }

   public void cancel() {
      this.cancel = true;
   }
}
