/*
 * Pairs a start and an end value; end has a setter, while start changes only through its public
 * field.
 */
package app.model;

import java.io.Serializable;

public class TimeSpan implements Serializable {

    public long start;
    public long end;

    public TimeSpan(long start, long end)
    {
        this.start = start;
        this.end = end;
    }

    public long getStart()
    {
        return start;
    }

    public long getEnd()
    {
        return end;
    }

    public void setEnd(long end)
    {
        this.end = end;
    }
}
