/*
 * Abstract runnable storing one enabled flag set by its constructor.
 */
package app.task;

public abstract class MuteTask implements Runnable {
   public boolean enabled;

   public MuteTask(boolean enabled) {
      this.enabled = enabled;
   }
}
