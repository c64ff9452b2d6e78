/*
 * Abstract runnable storing one enabled flag set by its constructor.
 */
package app.task;

public abstract class RepeatTask implements Runnable {
   public boolean enabled;

   public RepeatTask(boolean enabled) {
      this.enabled = enabled;
   }
}
