/*
 * Runnable that carries a single boolean flag into a subclass's run().
 */
package app.task;

public abstract class FlagTask implements Runnable
{
   public boolean flag;

   public FlagTask(boolean flag)
   {
      this.flag = flag;
   }
}
