/*
 * Abstract runnable storing a position and the caller's list itself, not a copy, so edits made
 * outside show through.
 */
package app.task;

import java.util.ArrayList;

public abstract class PositionedListTask implements Runnable {
   public ArrayList items;
   public int position;

   public PositionedListTask(int position, ArrayList items) {
      this.position = position;
      this.items = items;
   }
}
