/*
 * Abstract runnable storing one deleted flag set by its constructor.
 */
package app.task;

public abstract class ToggleTask implements Runnable {
   public boolean deleted;

   public ToggleTask(boolean deleted) {
      this.deleted = deleted;
   }
}
