/*
 * Base thread for a song search that holds a query, a replacement string, match options, six field
 * flags and its own copy of a result list. matchesFilter tests one song against a text with those
 * options, and isFilterEnabled gives the six flags by index in the same order that matchesFilter
 * checks them. cancelled is volatile, so a cancel from another thread reaches the running one.
 */
package app.task;

import android.content.Context;

import java.util.ArrayList;

import app.model.Song;
import text.util.StringUtils;

public abstract class SongFilterTask extends Thread {
   public volatile boolean cancelled;
   public boolean matchCase;
   public boolean matchContains;
   public boolean includeHidden;
   public boolean writeToFile;
   public Context context;
   public boolean matchAlbum;
   public boolean matchArtist;
   public boolean matchFolder;
   public boolean matchGenre;
   public boolean matchPath;
   public boolean matchTitle;
   public String replacement;
   public String query;
   public ArrayList results;

   /**
    * Arguments are stored as given; matchTitle through matchPath arrive in the same order as
    * isFilterEnabled's indexes 0 to 5.
    */
   public SongFilterTask(Context context, String query, String replacement, boolean matchCase, boolean matchContains, boolean
      includeHidden, boolean writeToFile, boolean matchTitle, boolean matchAlbum, boolean matchArtist, boolean matchGenre, boolean
      matchFolder, boolean matchPath, ArrayList results) {
      this.cancelled = false;
      this.context = context;
      this.query = query;
      this.replacement = replacement;
      this.matchCase = matchCase;
      this.matchContains = matchContains;
      this.includeHidden = includeHidden;
      this.writeToFile = writeToFile;
      this.matchTitle = matchTitle;
      this.matchAlbum = matchAlbum;
      this.matchArtist = matchArtist;
      this.matchGenre = matchGenre;
      this.matchFolder = matchFolder;
      this.matchPath = matchPath;
      // Shallow copy: the list is new but the songs in it are the caller's; a null results list
      // throws here.
      this.results = new ArrayList();
      (this.results).addAll(results);
   }

   public void cancel() {
      this.cancelled = true;
   }

   /**
    * Indexes 0 to 5 give matchTitle, matchAlbum, matchArtist, matchGenre, matchFolder and
    * matchPath; any other index, negative ones included, gives false.
    */
   public boolean isFilterEnabled(int i) {
      if (i == 0) {
         return this.matchTitle;
      } else if (i == 1) {
         return this.matchAlbum;
      } else if (i == 2) {
         return this.matchArtist;
      } else if (i == 3) {
         return this.matchGenre;
      } else if (i == 4) {
         return this.matchFolder;
      } else {
         return i == 5 ? this.matchPath : false;
      }
   }

   /**
    * matchContains and matchCase together pick one of four comparisons: String.contains,
    * StringUtils.contains, equals or equalsIgnoreCase. The song matches when any field pairs a hit
    * with its enabled flag. Each getter is called before its flag is tested, so every field in a
    * branch is read until a hit is found.
    */
   public boolean matchesFilter(Song song, String text) {
      // With every flag false no term can hold, so the result is false, though the getters still
      // run.
      if (this.matchContains) {
         // A null text makes String.contains throw here, while the equals and equalsIgnoreCase
         // branches below simply return false for it.
         if (this.matchCase) {
            if (song.getTitle().contains(text) && this.matchTitle || song.getArtistNames().contains(text) && this.matchAlbum || song.getAlbum().contains
               (text) && this.matchArtist || song.getComposer().contains(text) && this.matchGenre || song.getAlbumArtist().contains
               (text) && this.matchFolder || song.getGenre().contains(text) && this.matchPath) {
               return true;
            }
         } else if (StringUtils.contains(song.getTitle(), text) && this.matchTitle || StringUtils.contains(song.getArtistNames(), text) && this.matchAlbum || StringUtils.contains(song.getAlbum(), text) && this.matchArtist || StringUtils.contains(song.getComposer(), text) && this.matchGenre || StringUtils.contains(song.getAlbumArtist(), text) && this.matchFolder || StringUtils.contains(song.getGenre(), text) && this.matchPath) {
            return true;
         }
      } else if (this.matchCase) {
         if (song.getTitle().equals(text) && this.matchTitle || song.getArtistNames().equals(text) && this.matchAlbum || song.getAlbum().equals(text) && this.matchArtist || song.getComposer().equals(text) && this.matchGenre || song.getAlbumArtist().equals(text) && this.matchFolder || song.getGenre().equals(text) && this.matchPath) {
            return true;
         }
      } else if (song.getTitle().equalsIgnoreCase(text) && this.matchTitle || song.getArtistNames().equalsIgnoreCase(text) && this.matchAlbum || song.getAlbum().equalsIgnoreCase(text) && this.matchArtist || song.getComposer().equalsIgnoreCase(text) && this.matchGenre || song.getAlbumArtist().equalsIgnoreCase(text) && this.matchFolder || song.getGenre().equalsIgnoreCase(text) && this.matchPath) {
         return true;
      }

      // Reached when no enabled field matched under the chosen comparison.
      return false;
   }
}
