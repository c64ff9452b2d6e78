/*
 * Runnable base holding one boolean, enabled, fixed when constructed for run.
 */
package app.task;

public abstract class BooleanFlagRunnable implements Runnable {
    public boolean enabled;
    public BooleanFlagRunnable(boolean enabled){
        this.enabled = enabled;
    }
}
