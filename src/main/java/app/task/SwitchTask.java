package app.task;

/**
 * Abstract Runnable holding one flag; subclasses supply run and read it.
 */
public abstract class SwitchTask implements Runnable {
   public boolean lastEndTime;

   public SwitchTask(boolean lastEndTime) {
      this.lastEndTime = lastEndTime;
   }
}
