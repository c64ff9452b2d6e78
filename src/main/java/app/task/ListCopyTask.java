package app.task;

import java.util.ArrayList;

/**
 * Runnable holding shallow copies of three lists plus an optional artist array.
 */
public abstract class ListCopyTask implements Runnable {
   public long[] artists;
   public ArrayList albums;
   public ArrayList durations;
   public ArrayList name;
   public String titles;

   public ListCopyTask(ArrayList names, ArrayList albums, ArrayList durations, long[] artists, String titles) {
      this.name = new ArrayList();
      (this.name).addAll(names);
      this.albums = new ArrayList();
      (this.albums).addAll(albums);
      this.durations = new ArrayList();
      (this.durations).addAll(durations);
      // A null array leaves artists null; otherwise it is copied element by element.
      if (artists != null) {
         this.artists = new long[artists.length];
         System.arraycopy(artists, 0, this.artists, 0, artists.length);
      }

      this.titles = titles;
   }
}
