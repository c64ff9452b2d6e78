package app.task;

import java.util.ArrayList;

/**
 * Keeps the caller's list directly. How statusCode and finished are used is left to run.
 */
public abstract class CountedListRunnable implements Runnable {
    public int statusCode;
    public boolean finished;
    public ArrayList entries;
    public CountedListRunnable(int statusCode, boolean finished, ArrayList entries){
        this.statusCode = statusCode;
        this.finished = finished;
        this.entries = entries;
    }
}
