package app.task;

import java.util.ArrayList;

/**
 * Runnable holding shallow copies of ten lists.
 */
public abstract class QueueCopyTask implements Runnable {
   public ArrayList albums;
   public ArrayList artists;
   public ArrayList folders;
   public ArrayList genres;
   public ArrayList favorites;
   public ArrayList playlists;
   public ArrayList songs;
   public ArrayList recents;
   public ArrayList hidden;
   public ArrayList queues;

   /**
    * Arguments run songs, albums, artists, genres, folders, playlists, recents, hidden, favorites, queues,
    * which is not the field order. Any null list throws, and later changes to the caller's lists
    * do not reach these copies.
    */
   public QueueCopyTask(ArrayList songs, ArrayList albums, ArrayList artists, ArrayList genres, ArrayList folders, ArrayList playlists, ArrayList recents, ArrayList hidden, ArrayList favorites, ArrayList queues) {
      this.songs = new ArrayList();
      (this.songs).addAll(songs);
      this.albums = new ArrayList();
      (this.albums).addAll(albums);
      this.artists = new ArrayList();
      (this.artists).addAll(artists);
      this.genres = new ArrayList();
      (this.genres).addAll(genres);
      this.folders = new ArrayList();
      (this.folders).addAll(folders);
      this.playlists = new ArrayList();
      (this.playlists).addAll(playlists);
      this.recents = new ArrayList();
      (this.recents).addAll(recents);
      this.hidden = new ArrayList();
      (this.hidden).addAll(hidden);
      this.favorites = new ArrayList();
      (this.favorites).addAll(favorites);
      this.queues = new ArrayList();
      (this.queues).addAll(queues);
   }
}
