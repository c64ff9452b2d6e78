/*
 * Runnable base holding an enabled flag and its own copy of the given list, so later changes by
 * the caller are not seen.
 */
package app.task;

import java.util.ArrayList;

public abstract class ListCopyRunnable implements Runnable {
    public boolean enabled;
    public ArrayList items;
    public ListCopyRunnable(boolean enabled, ArrayList items){
        this.enabled = enabled;
        this.items = new ArrayList();
        this.items.addAll(items);
    }
}
