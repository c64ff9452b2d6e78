/*
 * Abstract runnable storing one enable flag set by its constructor.
 */
package app.task;

public abstract class LoopTask implements Runnable {
   public boolean enable;

   public LoopTask(boolean enable) {
      this.enable = enable;
   }
}
