/*
 * Abstract runnable storing one mode flag set by its constructor.
 */
package app.task;

public abstract class SortTask implements Runnable {
   public boolean mode;

   public SortTask(boolean mode) {
      this.mode = mode;
   }
}
