/*
 * Base runnable that takes a snapshot of ten lists from the caller, each into a new ArrayList of
 * the same name, for a subclass's run to read.
 */
package app.task;

import java.util.ArrayList;

public abstract class QueueCopyTask implements Runnable {
   /**
    * The fields are raw ArrayLists, so element types are not checked here and each read needs a
    * cast.
    */
   public ArrayList allSongs;
   public ArrayList excludedFolders;
   public ArrayList favoriteIds;
   public ArrayList playlists;
   public ArrayList recentlyPlayed;
   public ArrayList shuffleQueueIds;
   public ArrayList visibleSongs;
   public ArrayList mostPlayed;
   public ArrayList savedPresets;
   public ArrayList unshuffleQueueIds;

   /**
    * Arguments run visibleSongs, allSongs, excludedFolders, playlists, favoriteIds, shuffleQueueIds, mostPlayed, savedPresets, recentlyPlayed, unshuffleQueueIds,
    * which is not the field order. Any null list throws, and later changes to the caller's lists
    * do not reach these copies.
    */
   public QueueCopyTask(ArrayList visibleSongs, ArrayList allSongs, ArrayList excludedFolders, ArrayList playlists, ArrayList favoriteIds, ArrayList shuffleQueueIds, ArrayList mostPlayed, ArrayList savedPresets, ArrayList recentlyPlayed, ArrayList unshuffleQueueIds) {
      // Each copy is shallow: it holds the same element objects, so changes made inside an element
      // show through both lists.
      this.visibleSongs = new ArrayList();
      (this.visibleSongs).addAll(visibleSongs);
      this.allSongs = new ArrayList();
      (this.allSongs).addAll(allSongs);
      this.excludedFolders = new ArrayList();
      (this.excludedFolders).addAll(excludedFolders);
      this.playlists = new ArrayList();
      (this.playlists).addAll(playlists);
      this.favoriteIds = new ArrayList();
      (this.favoriteIds).addAll(favoriteIds);
      this.shuffleQueueIds = new ArrayList();
      (this.shuffleQueueIds).addAll(shuffleQueueIds);
      this.mostPlayed = new ArrayList();
      (this.mostPlayed).addAll(mostPlayed);
      this.savedPresets = new ArrayList();
      (this.savedPresets).addAll(savedPresets);
      this.recentlyPlayed = new ArrayList();
      (this.recentlyPlayed).addAll(recentlyPlayed);
      // The copies are made in argument order, and an empty list gives an empty copy.
      this.unshuffleQueueIds = new ArrayList();
      (this.unshuffleQueueIds).addAll(unshuffleQueueIds);
   }
}
