package app.task;

/**
 * Runnable holding a float and an advanceWhenDone flag for its run method.
 */
public abstract class AnimatedRatioTask implements Runnable {
   public boolean advanceWhenDone;
   public float level;

   public AnimatedRatioTask(float level, boolean advanceWhenDone) {
      this.level = level;
      this.advanceWhenDone = advanceWhenDone;
   }
}
