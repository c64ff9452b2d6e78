/*
 * Abstract runnable storing one enable flag set by its constructor.
 */
package app.task;

public abstract class EnableTask implements Runnable {
   public boolean enable;

   public EnableTask(boolean enable) {
      this.enable = enable;
   }
}
