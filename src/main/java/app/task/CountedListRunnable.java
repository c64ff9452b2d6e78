package app.task;

import java.util.ArrayList;

/**
 * Keeps the caller's list directly. How index and descending are used is left to run.
 */
public abstract class CountedListRunnable implements Runnable {
    public int index;
    public boolean descending;
    public ArrayList entries;
    public CountedListRunnable(int index, boolean descending, ArrayList entries){
        this.index = index;
        this.descending = descending;
        this.entries = entries;
    }
}
