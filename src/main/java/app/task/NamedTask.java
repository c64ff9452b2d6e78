/*
 * Runnable that carries a name and an enabled flag into a subclass's run().
 */
package app.task;

public abstract class NamedTask implements Runnable
{
   public String name;
   public boolean enabled;

   public NamedTask(String name, boolean enabled)
   {
      this.name = name;
      this.enabled = enabled;
   }
}
