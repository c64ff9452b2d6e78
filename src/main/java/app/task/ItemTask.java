package app.task;

import android.content.Context;

/**
 * Thread base that holds one item's id, name and secondary search term. This class never sets cancelled.
 */
public abstract class ItemTask extends Thread{
    public Context context;
    public String name;
    public String secondaryTerm;
    public long itemId;
    public boolean cancelled = false;
    public ItemTask(Context context, long itemId, String name, String secondaryTerm){
        this.context = context;
        this.name = name;
        this.secondaryTerm = secondaryTerm;
        this.itemId = itemId;
    }
}
