package app.task;

/**
 * Runnable holding a float and an animate flag for its run method.
 */
public abstract class AnimatedRatioTask implements Runnable {
   public boolean animate;
   public float endMs;

   public AnimatedRatioTask(float endMs, boolean animate) {
      this.endMs = endMs;
      this.animate = animate;
   }
}
