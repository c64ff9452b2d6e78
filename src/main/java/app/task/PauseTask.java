/*
 * Abstract runnable storing one pause flag set by its constructor.
 */
package app.task;

public abstract class PauseTask implements Runnable {
   public boolean pause;

   public PauseTask(boolean pause) {
      this.pause = pause;
   }
}
