package app.task;

import java.util.ArrayList;

/**
 * Keeps the caller's list itself rather than a copy, so outside changes show through.
 */
public abstract class IndexedListRunnable implements Runnable {
    public int status;
    public boolean reverse;
    public ArrayList items;
    public IndexedListRunnable(int status, boolean reverse, ArrayList items){
        this.status = status;
        this.reverse = reverse;
        this.items = items;
    }
}
