package app.task;

/**
 * Abstract Runnable holding one flag; subclasses supply run and read it.
 */
public abstract class ShuffleTask implements Runnable {
   public boolean isPlaying;

   public ShuffleTask(boolean isPlaying) {
      this.isPlaying = isPlaying;
   }
}
