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
   public ArrayList id;
   public ArrayList playlists;
   public ArrayList songs;
   public ArrayList text;
   public ArrayList value;
   public ArrayList version;

   /**
    * Arguments run songs, albums, artists, genres, folders, playlists, text, value, id, version,
    * which is not the field order. Any null list throws, and later changes to the caller's lists
    * do not reach these copies.
    */
   public QueueCopyTask(ArrayList songs, ArrayList albums, ArrayList artists, ArrayList genres, ArrayList folders, ArrayList playlists, ArrayList text, ArrayList value, ArrayList id, ArrayList version) {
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
      this.text = new ArrayList();
      (this.text).addAll(text);
      this.value = new ArrayList();
      (this.value).addAll(value);
      this.id = new ArrayList();
      (this.id).addAll(id);
      this.version = new ArrayList();
      (this.version).addAll(version);
   }
}
