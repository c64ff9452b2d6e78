/*
 * Runnable base holding one boolean, paused, given at construction for run.
 */
package app.task;

public abstract class BooleanStateRunnable implements Runnable {
    public boolean paused;
    public BooleanStateRunnable(boolean paused){
        this.paused = paused;
    }
}
