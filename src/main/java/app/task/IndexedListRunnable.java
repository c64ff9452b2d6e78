/*
 * Runnable base carrying an int status, a finished flag and a list, which is kept as the caller
 * passed it rather than copied.
 */
package app.task;

import java.util.ArrayList;

public abstract class IndexedListRunnable implements Runnable {
    public int status;
    public boolean finished;
    public ArrayList items;
    public IndexedListRunnable(int status, boolean finished, ArrayList items){
        this.status = status;
        this.finished = finished;
        this.items = items;
    }
}
