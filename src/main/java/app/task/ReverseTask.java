/*
 * Abstract runnable storing one enabled flag set by its constructor.
 */
package app.task;

public abstract class ReverseTask implements Runnable {
   public boolean enabled;

   public ReverseTask(boolean enabled) {
      this.enabled = enabled;
   }
}
