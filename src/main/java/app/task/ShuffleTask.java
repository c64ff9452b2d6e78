/*
 * Abstract runnable storing one flag set by its constructor.
 */
package app.task;

public abstract class ShuffleTask implements Runnable {
   public boolean flag;

   public ShuffleTask(boolean flag) {
      this.flag = flag;
   }
}
