/*
 * Abstract runnable storing one flag set by its constructor.
 */
package app.task;

public abstract class SwitchTask implements Runnable {
   public boolean flag;

   public SwitchTask(boolean flag) {
      this.flag = flag;
   }
}
