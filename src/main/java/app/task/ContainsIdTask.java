/*
 * Abstract thread holding a context and its own copy of a track list.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Song;

public abstract class ContainsIdTask extends Thread {
   public Context context;
   ArrayList tracks;

   public ContainsIdTask(Context context, ArrayList tracks) {
      this.context = context;
      this.tracks = new ArrayList();
      (this.tracks).addAll(tracks);
   }

   /**
    * Compares the decimal form of each song id with the string, so 42 matches "42" but not "042";
    * a null id gives false.
    */
   public boolean containsId(String id) {
      for(int i = 0; i < this.tracks.size(); ++i) {
         if (Long.toString(((Song)this.tracks.get(i)).getId()).equals(id)) {
            return true;
         }
      }

      return false;
   }
}
