/*
 * Abstract runnable storing one enabled flag set by its constructor.
 */
package app.task;

public abstract class ResumeTask implements Runnable {
   public boolean enabled;

   public ResumeTask(boolean enabled) {
      this.enabled = enabled;
   }
}
