/*
 * Pairs a long time value with an int count that increment raises by one; both fields are public,
 * so callers may also set them directly.
 */
package app.model;

import java.io.Serializable;

public class TimeCounter implements Serializable {

    public long timeMillis;
    public int count;

    public TimeCounter(long timeMillis, int count) {
        this.timeMillis = timeMillis;
        this.count = count;
    }

    public long getTimeMillis() {
        return this.timeMillis;
    }

    public int getCount() {
        return this.count;
    }

    public void increment() {
        this.count += 1;
    }
}
