package app.task;

import java.util.ArrayList;

/**
 * Keeps the caller's list directly. How statusCode and descending are used is left to run.
 */
public abstract class CountedListRunnable implements Runnable {
    public int statusCode;
    public boolean descending;
    public ArrayList entries;
    public CountedListRunnable(int statusCode, boolean descending, ArrayList entries){
        this.statusCode = statusCode;
        this.descending = descending;
        this.entries = entries;
    }
}
