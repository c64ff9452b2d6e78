/*
 * Base thread for a metadata rewrite that holds a context, a cover bitmap, a command string, an
 * old and a new value, two flags and its own copy of a song list. replaceAndJoin builds a
 * comma-joined string from one song's getArtistList result, with oldValue entries swapped for
 * newValue.
 */
package app.task;

import android.content.Context;
import android.graphics.Bitmap;

import java.util.ArrayList;

import app.model.Song;

public abstract class MetadataRenameTask extends Thread {
   public boolean includeAll;
   public Context context;
   public boolean writeToFile;
   public Bitmap cover;
   public String command;
   public String oldValue;
   public String newValue;
   public ArrayList songs;

   public MetadataRenameTask(Context context, boolean writeToFile, Bitmap cover, String command, String oldValue, String
      newValue, ArrayList songs, boolean includeAll) {
      this.includeAll = true;
      this.context = context;
      this.cover = cover;
      this.command = command;
      this.oldValue = oldValue;
      this.newValue = newValue;
      this.writeToFile = writeToFile;
      this.songs = new ArrayList();
      (this.songs).addAll(songs);
      // This argument overwrites the true written first, so includeAll always ends equal to the
      // caller's value.
      this.includeAll = includeAll;
   }

   // Replaces every entry equal to oldValue in the song's list and joins the list with commas
   public String replaceAndJoin(Song song, String oldValue, String newValue) {
      ArrayList names = song.getArtistList(true);

      for(int i = 0; i < names.size(); ++i) {
         if (((String)names.get(i)).equals(oldValue)) {
            // Writes into the list that getArtistList returned.
            names.set(i, newValue);
         }
      }

      StringBuilder builder = new StringBuilder();

      // With entries A, B, A, oldValue A and newValue C, the result is "C, B, C"; an empty list
      // gives an empty string.
      for(int i = 0; i < names.size(); ++i) {
         builder.append((String)names.get(i));
         if (i != names.size() - 1) {
            builder.append(", ");
         }
      }

      return builder.toString();
   }
}
