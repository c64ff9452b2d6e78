package app.task;

import java.util.ArrayList;

/**
 * Runnable holding shallow copies of three lists plus an optional id array.
 */
public abstract class ListCopyTask implements Runnable {
   public long[] ids;
   public ArrayList albums;
   public ArrayList artists;
   public ArrayList songs;
   public String query;

   public ListCopyTask(ArrayList songs, ArrayList albums, ArrayList artists, long[] ids, String query) {
      this.songs = new ArrayList();
      (this.songs).addAll(songs);
      this.albums = new ArrayList();
      (this.albums).addAll(albums);
      this.artists = new ArrayList();
      (this.artists).addAll(artists);
      // A null array leaves ids null; otherwise it is copied element by element.
      if (ids != null) {
         this.ids = new long[ids.length];
         System.arraycopy(ids, 0, this.ids, 0, ids.length);
      }

      this.query = query;
   }
}
