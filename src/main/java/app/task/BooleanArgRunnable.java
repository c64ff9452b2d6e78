/*
 * Runnable base carrying one boolean, enabled, set at construction for run.
 */
package app.task;

public abstract class BooleanArgRunnable implements Runnable {
    public boolean enabled;
    public BooleanArgRunnable(boolean enabled){
        this.enabled = enabled;
    }
}
